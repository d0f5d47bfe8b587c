/**
 * Overlay showing five high-score rows and a blinking marker on the given row.
 */
final class PauseScreen extends GameScreen {

    /**
     * Index 0 is the full-screen 240x320 background, 1 the row marker, and 2 to 4 three images
     * along the bottom edge.
     */
    private Sprite[] sprites;
    private TextSprite[] texts;
    private int frame;
    private int mode;
    private int row;

    /**
     * mode picks which soft key is labelled and which key leaves the screen; row picks the marked
     * row.
     */
    public PauseScreen(int mode, int row) {
        this.mode = mode;
        this.row = row;
    }

    public final boolean init() {
        setSoundId(1792);
        sprites = new Sprite[5];
        Engine.allocate(sprites);
        sprites[0].setColor(15854563);
        sprites[0].setSize(240, 320);
        sprites[0].setPosition(0, 0);
        sprites[0].setPriority(28672);
        sprites[2].setImage(42, 0);
        sprites[2].setPosition(208, 288);
        sprites[2].setPriority(28671);
        sprites[3].setImage(79, 1);
        sprites[3].setPosition(182, 288);
        sprites[3].setPriority(28671);
        sprites[4].setImage(90, 2);
        sprites[4].setPosition(156, 288);
        sprites[4].setPriority(28671);
        sprites[1].setImage(162, 0, new Frame(0, 0, 24, 22));
        sprites[1].setPriority(28671);
        // 33 matches the line spacing passed to setTextMetrics below, so the marker moves one line
        // per row.
        sprites[1].setPosition(20, 70 + row * 33);
        // x 300 is past the 240-wide background, so mode 2 and rows of 5 or more show no marker.
        if (mode == 2 || row >= 5) {
            sprites[1].setPosition(300, 0);
        }
        texts = new TextSprite[1];
        Engine.allocate(texts);
        // The text is built in Texts.lines[2] from a header (text 131). Each rank then adds its
        // number padded to 5, text 132, the score padded to 6, and text 133.
        Texts.lines[2] = Engine.getText(131);
        for (int i = 0; i < 5; i++) {
            Texts.lines[2] += StringUtil.format(i + 1, 5, false, true);
            Texts.lines[2] += Engine.getText(132);
            Texts.lines[2] += StringUtil.format(Texts.highScores[i], 6, true, true);
            Texts.lines[2] += Engine.getText(133);
        }

        Texts.lines[2] += "\u3000";
        texts[0].setColor(8879214);
        texts[0].setTextMetrics(12, 33);
        texts[0].setPosition(36, 24);
        texts[0].setPriority(28671);
        texts[0].setText(Texts.lines[2]);
        return true;
    }

    public final void dispose() {
        Engine.release(texts);
        texts = null;
        Engine.release(sprites);
        sprites = null;
    }

    public final void update() {
        frame = getTimer();
        switch (getState()) {
        case 0:
            // On tick 0, modes 0 and 1 label soft key 0 and clear soft key 1; mode 2 does the
            // reverse.
            if (frame == 0) {
                switch (mode) {
                case 0:
                case 1:
                    Engine.setSoftKey(1, null);
                    Engine.setSoftKey(0, "\u7ee7\u7eed");
                    break;

                case 2:
                    Engine.setSoftKey(1, "\u8fd4\u56de");
                    Engine.setSoftKey(0, null);
                    break;
                }
            }
            // After 3 ticks the screen moves to state 1, where keys are read.
            if (frame == 3) {
                setState(1);
                return;
            }
            break;

        case 1:
            // Mode 2 leaves on key 0x400000, and modes 0 and 1 on key 0x200000.
            if (mode == 2 && Engine.isKeyPressed(0x400000) || mode == 1 && Engine.isKeyPressed(0x200000) || mode == 0 && Engine.isKeyPressed(0x200000)) {
                setState(2);
            }
            // The marker blinks 2 ticks on and 2 ticks off.
            sprites[1].setVisible(frame / 2 % 2 == 0);
            break;

        case 2:
            // Two ticks into state 2, soft key 1 is cleared and setNextState(0) is called.
            if (frame == 2) {
                Engine.setSoftKey(1, null);
                setNextState(0);
            }
            break;
        }
    }
}
