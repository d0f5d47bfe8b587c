/**
 * Animated message box. setMode picks one of six layouts from the parallel offset tables. The show
 * methods then load the text, a label spelled out in glyph sprites and an optional icon, and start
 * an action that update plays out tick by tick. GameScreen's state sets the direction (0 shows, 1
 * hides), and the field state sets the action (0 instant, 1 a multi-leg move, 2 a single move, -1
 * nothing running). Each leg calls startMove, and the end of update tweens all sprites through
 * placeSprites toward moveTo. While the box is shown and idle, a key press pages the text, and
 * isAtEnd tells callers when the last page is up.
 */
final class InputScreen extends GameScreen {

    /**
     * Layout index into every per-mode table, so it must be 0 to 5 whenever setMode runs. It
     * becomes -1 once a hide finishes.
     */
    private int mode;

    /**
     * Running action: 0, 1 or 2 as set by setActionState or setAction, and -1 when none. update's
     * action branches match no case while this is -1.
     */
    private int state;

    /**
     * Index 0 is the box image, 1 the selection icon and 2 the blinking 13x14 marker. Indexes 3 to
     * 12 are the label glyphs, one per character.
     */
    private Sprite[] sprites;

    private TextSprite[] texts;

    /**
     * moveFrom is copied from origin when startMove runs. moveStep counts update calls up to
     * moveSteps, and moveDone stops the tween.
     */
    private Point moveFrom;
    private Point moveTo;
    private int moveSteps;
    private int moveStep;
    private boolean moveDone;
    private int easing;

    /**
     * Top-left of the whole box; placeSprites positions every other sprite relative to it.
     */
    private Point origin;

    /**
     * Per-mode offsets from origin, copied out of the tables by setMode.
     */
    private Point textPos;
    private Point leftPos;
    private Point rightPos;
    private Point slotsPos;

    /**
     * Rest position, copied from origin on frame 0 of an action; the later legs of the animation
     * are measured from it.
     */
    private Point selected;
    private int frame;

    /**
     * Number of label characters, which is also the number of glyph sprites in use.
     */
    private int textLength;

    /**
     * The text's first shown line is scrollPos * scrollLines. ready is false only for the update
     * in which a key press turned a page.
     */
    private int scrollPos;
    private int scrollLines;
    private boolean ready;

    /**
     * Box image per mode: modes 0 and 1 share one image, and modes 2 to 5 share another.
     */
    private static int[] spriteIds = new int[] { 200, 200, 198, 198, 198, 198 };

    /**
     * Maps a selection number from 1 to 24 to an image index under resource 196. Entry 0 is never
     * read, because selection 0 means no icon.
     */
    private static int[] indexTable = new int[] { -1, 42, 37, 40, 52, 31, 48, 32, 34, 35, 39, 41, 43, 45, 47, 50, 51, 33, 38, 49, 53, 54, 36, 46, 44 };

    /**
     * Resting place of the box in each mode; setMode moves origin here.
     */
    private static final Point[] startOffsets = new Point[] {
        new Point(34, 40), new Point(34, 40), new Point(0, 270), new Point(0, 255), new Point(0, 240), new Point(0, 225)
    };

    private static final Point[] textOffsets = new Point[] {
        new Point(21, 96), new Point(26, 96), new Point(5, 4), new Point(5, 4), new Point(5, 4), new Point(5, 4)
    };

    private static final Point[] leftOffsets = new Point[] {
        new Point(30, 36), new Point(40, 20), new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)
    };

    private static final Point[] rightOffsets = new Point[] {
        new Point(144, 206), new Point(240, 260), new Point(224, 15), new Point(224, 33), new Point(224, 51), new Point(224, 69)
    };

    private static final Point[] slotOffsets = new Point[] {
        new Point(85, 19), new Point(85, 19), new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)
    };

    /**
     * Text box size per mode, passed to setBoxSize.
     */
    private static final Size[] textRects = new Size[] {
        new Size(132, 90), new Size(8, 8), new Size(230, 12), new Size(230, 30), new Size(230, 48), new Size(230, 66)
    };

    /**
     * Read into scrollLines, the number of lines one scroll step advances. Mode 1 gets 0.
     */
    private static final int[] linesPerScroll = new int[] {
        5, 0, 1, 2, 3, 4
    };

    /**
     * The sprites are allocated first because setMode, setSelection and setVisible all use them.
     * Ending with setState(1) while state is -1 makes isReady true, so the box starts hidden with
     * nothing running.
     */
    public final boolean init() {
        setSoundId(256);
        state = -1;
        moveDone = true;
        mode = -1;
        origin = new Point(0, 0);
        textPos = new Point(0, 0);
        leftPos = new Point(0, 0);
        rightPos = new Point(0, 0);
        slotsPos = new Point(0, 0);
        selected = new Point(0, 0);
        moveFrom = new Point(0, 0);
        moveTo = new Point(0, 0);
        sprites = new Sprite[13];
        Engine.allocate(sprites);
        for (int i = 0; i < 13; i++) {
            // Flag 0x40000000 is the same bit that ProgressBar.paint tests before adding the
            // engine translation.
            sprites[i].addFlags(1073741824);
        }
        sprites[0].setPriority(16388);
        sprites[1].setPriority(16386);
        sprites[2].setPriority(16384);
        for (int i = 0; i < 10; i++) {
            sprites[i + 3].setPriority(16387);
        }
        texts = new TextSprite[1];
        Engine.allocate(texts);
        for (int i = 0; i < 1; i++) {
            texts[i].addFlags(1073741824);
        }
        texts[0].setPriority(16385);
        setMode(0);
        setSelection(0);
        setVisible(false);
        setState(1);
        return true;
    }

    /**
     * Returns both arrays to the engine. update must not run after this, since it reads texts[0]
     * and the sprites.
     */
    public final void dispose() {
        Engine.release(sprites);
        sprites = null;
        Engine.release(texts);
        texts = null;
    }

    public final void update() {
        // GameScreen timer value; the action branches below fire on specific values of it.
        frame = getTimer();
        switch (getState()) {
        case 0:
            switch (state) {
            case 0:
                setVisible(true);
                moveDone = true;
                state = -1;
                break;

            case 1:
                // point keeps the previous selected object and receives a copy of origin, while
                // selected now refers to a fresh copy of the same values. Later ticks read that
                // rest position through selected.
                Point point = selected;
                if (frame == 0) {
                    selected = getPosition();
                    point.x = selected.x;
                    point.y = selected.y;
                    switch (mode) {
                    case 0:
                    case 1:
                        // Modes 0 and 1 drop in from 240 above, pass the rest point by 16, climb
                        // back to 8 above, then settle. The 4-step move lands at tick 3, the
                        // 3-step move started at tick 4 lands at tick 6, the 2-step move from tick
                        // 7 lands at tick 8, and tick 9 clears state.
                        placeSprites(point.x, point.y - 240);
                        startMove(point.x, point.y + 16, 4, 2);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Modes 2 to 5 rise from 20 below to 8 below, overshoot to 4 above, then
                        // settle.
                        placeSprites(point.x, point.y + 20);
                        startMove(point.x, point.y + 8, 4, 2);
                        break;
                    }
                    setVisible(true);
                } else
                if (frame == 4) {
                    switch (mode) {
                    case 0:
                    case 1:
                        startMove(point.x, point.y - 8, 3, 2);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        startMove(point.x, point.y - 4, 3, 2);
                        break;
                    }
                } else
                if (frame == 7) {
                    startMove(point.x, point.y, 2, 2);
                } else
                if (!isMoving()) {
                    state = -1;
                }
                break;

            case 2:
                Point point1 = selected;
                if (frame == 0) {
                    selected = getPosition();
                    point1.x = selected.x;
                    point1.y = selected.y;
                    switch (mode) {
                    case 0:
                    case 1:
                        placeSprites(point1.x, point1.y - 240);
                        // A single 4-step move lands at tick 3, so tick 4 can clear state.
                        startMove(point1.x, point1.y, 4, 2);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        placeSprites(point1.x, point1.y + 20);
                        startMove(point1.x, point1.y, 4, 2);
                        break;
                    }
                    setVisible(true);
                } else
                if (frame == 4) {
                    state = -1;
                }
                break;
            }
            break;

        case 1:
            switch (state) {
            case 0:
                setVisible(false);
                moveDone = true;
                state = -1;
                // The instant hide also sets mode to -1, just as the animated hides do.
                mode = -1;
                break;

            case 1:
                Point point2 = selected;
                if (frame == 0) {
                    selected = getPosition();
                    point2.x = selected.x;
                    point2.y = selected.y;
                    switch (mode) {
                    case 0:
                    case 1:
                        // The hide first dips 16 below the rest point. It then leaves upward by
                        // 240 in modes 0 and 1, or drops to 20 below in modes 2 to 5. The second
                        // move ends at tick 5, so the sprites hide at tick 6.
                        startMove(point2.x, point2.y + 16, 3, 1);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        startMove(point2.x, point2.y + 16, 3, 1);
                        break;
                    }
                } else
                if (frame == 3) {
                    switch (mode) {
                    case 0:
                    case 1:
                        startMove(point2.x, point2.y - 240, 3, 1);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        startMove(point2.x, point2.y + 20, 3, 1);
                        break;
                    }
                } else
                if (!isMoving()) {
                    setVisible(false);
                    state = -1;
                    mode = -1;
                }
                break;

            case 2:
                Point point3 = selected;
                if (frame == 0) {
                    selected = getPosition();
                    point3.x = selected.x;
                    point3.y = selected.y;
                    switch (mode) {
                    case 0:
                    case 1:
                        // Quick hide: one 3-step move straight off, landing at tick 2, with the
                        // hide at tick 3.
                        startMove(point3.x, point3.y - 240, 3, 2);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        startMove(point3.x, point3.y + 20, 3, 2);
                        break;
                    }
                } else
                if (frame == 3) {
                    setVisible(false);
                    state = -1;
                    mode = -1;
                }
                break;
            }
            break;
        }
        ready = true;
        if (Engine.isKeyPressed(0x100000) && isIdle() && !isAtEnd()) {
            if ((scrollPos + 1) * scrollLines < texts[0].getLineCount()) {
                scrollPos++;
                texts[0].setFirstLine(scrollPos * scrollLines);
            }
            ready = false;
        }
        if (sprites[0].isVisible()) {
            // The marker shows for 3 timer ticks and hides for 3, and only while the box image is
            // visible.
            sprites[2].setVisible(frame / 3 % 2 == 0);
        }
        if (moveDone) {
            return;
        }
        if (++moveStep < moveSteps) {
            // fixed-point interpolation between moveFrom and moveTo
            int i = Engine.ease(moveSteps, moveStep, easing);
            // Engine.ease gives the fraction done in 1/256 units. Because + binds tighter than >>,
            // x = (from*256 + delta*i) >> 8; going from 0 to 100 with i at 128 gives 50.
            placeSprites((moveFrom.x << 8) + (moveTo.x - moveFrom.x) * i >> 8, (moveFrom.y << 8) + (moveTo.y - moveFrom.y) * i >> 8);
        } else {
            // The last step lands exactly on moveTo, so rounding cannot leave the box short of its
            // target.
            placeSprites(moveTo.x, moveTo.y);
            moveDone = true;
        }
    }

    /**
     * Shows text in the given show state and mode, with no label and no selection icon.
     */
    public final void showMessage(int state, int mode, String text) {
        showMessageWithAction(state, mode, text, "", 0);
    }

    /**
     * setMode runs first because it resets origin and the offsets that setLabel uses to place the
     * glyphs. setActionState runs last so the show starts with everything already set.
     */
    public final void showMessageWithAction(int state, int mode, String text, String label, int selection) {
        setMode(mode);
        texts[0].setText(text);
        scrollPos = 0;
        setLabel(label);
        setSelection(selection);
        setActionState(state);
    }

    /**
     * Always uses layout 0 and show action 1. The text comes from a text id, or is empty for -1.
     * The label comes from Engine.getText(option), or is empty when that returns null.
     */
    public final void showOptions(int position, int mode, int index, int option, int selectedIndex) {
        setMode(0);
        if (index != -1) {
            texts[0].setText(index);
        } else {
            texts[0].setText("");
        }
        scrollPos = 0;
        String s = Engine.getText(option);
        if (s != null) {
            setLabel(s);
        } else {
            setLabel("");
        }
        setSelection(selectedIndex);
        setActionState(1);
    }

    /**
     * Starts a show action; setAction is the matching call for hiding.
     */
    private void setActionState(int state) {
        this.state = state;
        setState(0);
    }

    public final void setAction(int state) {
        this.state = state;
        setState(1);
    }

    /**
     * True once a show has finished: GameScreen state 0 with no action running. isReady is the
     * same test for the hidden direction.
     */
    public final boolean isIdle() {
        if (getState() == 0 && state == -1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isReady() {
        if (getState() == 1 && state == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the last page is up and no page turned in the latest update.
     */
    public final boolean isAtEnd() {
        if ((scrollPos + 1) * scrollLines >= texts[0].getLineCount()) {
            return ready;
        } else {
            return false;
        }
    }

    /**
     * Glyphs sit 13 apart, centered on origin.x + slotsPos.x. Four glyphs with x 34 and slot x 85
     * start at 34+85-26 = 93, giving 93, 106, 119 and 132.
     */
    private void placeSprites(int x, int y) {
        origin.setXY(x, y);
        sprites[0].setPosition(x, y);
        sprites[1].setPosition(x + leftPos.x, y + leftPos.y);
        sprites[2].setPosition(x + rightPos.x, y + rightPos.y);
        for (int i = 0; i < textLength; i++) {
            sprites[i + 3].setPosition((x + slotsPos.x) - (textLength * 13) / 2 + i * 13, y + slotsPos.y);
        }
        texts[0].setPosition(x + textPos.x, y + textPos.y);
    }

    private void placeAt(Point pos) {
        placeSprites(pos.x, pos.y);
    }

    /**
     * Returns a copy, so callers can change it without moving the box.
     */
    public final Point getPosition() {
        return new Point(origin);
    }

    /**
     * Only records the tween. update does the moving, one step per call, starting from wherever
     * origin is now.
     */
    private void startMove(int x, int y, int steps, int ease) {
        moveFrom.x = origin.x;
        moveFrom.y = origin.y;
        moveTo.x = x;
        moveTo.y = y;
        moveSteps = steps;
        moveStep = 0;
        easing = ease;
        moveDone = false;
    }

    private boolean isMoving() {
        if (moveDone) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every table has six entries, so newMode must be 0 to 5. The box also snaps to the mode's
     * start offset, which discards any earlier placement.
     */
    private void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
        }
        scrollLines = linesPerScroll[mode];
        textPos.set(textOffsets[mode]);
        leftPos.set(leftOffsets[mode]);
        rightPos.set(rightOffsets[mode]);
        slotsPos.set(slotOffsets[mode]);
        sprites[0].setImage(spriteIds[mode], 1);
        sprites[2].setImage(163, 2, new Frame(0, 0, 13, 14));
        texts[0].setBoxSize(textRects[mode]);
        texts[0].setTextMetrics(12, 20);
        texts[0].setColor(0);
        origin.set(startOffsets[mode]);
        placeAt(startOffsets[mode]);
    }

    /**
     * Modes 0 and 1 show the glyphs in use and the icon, while other modes always hide both. Glyph
     * sprites past textLength stay hidden in every mode.
     */
    private void setVisible(boolean isVisible) {
        switch (mode) {
        case 0:
        case 1:
            for (int i = 0; i < textLength; i++) {
                sprites[i + 3].setVisible(isVisible);
            }

            for (int j = textLength; j < 10; j++) {
                sprites[j + 3].setVisible(false);
            }

            sprites[1].setVisible(isVisible);
            break;

        default:
            for (int k = 0; k < 10; k++) {
                sprites[k + 3].setVisible(false);
            }

            sprites[1].setVisible(false);
            break;
        }
        for (int l = 0; l < 1; l++) {
            texts[l].setVisible(isVisible);
        }

        sprites[0].setVisible(isVisible);
        sprites[2].setVisible(isVisible);
    }

    /**
     * The glyph index c picks a 12x13 cell in a 20-column sheet: c = 45 gives column 5, row 2, so
     * frame (60, 26). The text may have at most 10 characters, since only sprites 3 to 12 hold
     * glyphs. Afterwards the glyphs are recentered at origin and matched to the box's current
     * visibility.
     */
    private void setLabel(String text) {
        for (int i = 0; i < text.length(); i++) {
            int c = StringUtil.glyphIndex(text.charAt(i));
            sprites[i + 3].setImage(164, 1, new Frame((c % 20) * 12, (c / 20) * 13, 12, 13));
        }

        for (int j = text.length(); j < 10; j++) {
            sprites[j + 3].setImage(-1);
        }

        textLength = text.length();
        placeAt(origin);
        setVisible(sprites[0].isVisible());
    }

    /**
     * 0 clears the icon; any other value loads its image through indexTable first. The icon is
     * always hidden here, and setVisible shows it again in modes 0 and 1.
     */
    private void setSelection(int selected) {
        if (selected == 0) {
            sprites[1].setImage(-1);
        } else {
            Engine.loadImage(196, indexTable[selected]);
            sprites[1].setImage(196, 1);
        }
        sprites[1].setVisible(false);
    }
}
