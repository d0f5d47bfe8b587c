/*
 * Builds the game at startup and serves as its canvas afterwards. The constructor loads the
 * numbered art, reads the bundled state file into the shared Texts fields and the Stage map, and
 * then lets a stored settings record override the flags. It then adds the screens, shows the field
 * panels and opens the menu. After that, the Engine reports each ended screen to screenEnded, and
 * the frame thread calls update and then draw once per tick. Raw key codes become Engine key bits
 * on press and release.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's canvas and root: loads the art, the state file and the stored settings, opens the
 * message box, the actor effects and the HUD with its field panels, then the in-game menu. It
 * turns keys into the Engine's key bits and decides what follows a screen that ends.
 */
final class GameLoader extends GameCanvas {

    static final String SETTINGS = "settings";

    /**
     * The image slots drawn from art of their own number; slots 150 and 196 are loaded by the
     * screens that use them.
     */
    private static final int[] IMAGE_SLOTS = {
        2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 22, 42, 79, 90, 142, 143,
        147, 148, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173, 174, 175, 181, 182,
        198, 199, 200, 202, 203, 204, 205, 206
    };

    private boolean fieldView;

    private final GameInfoScreen hud;

    public GameLoader() {
        // False keeps keyPressed and keyReleased events coming to this canvas, which is how key
        // bits reach the Engine.
        super(false);
        setFullScreenMode(true);
        // Set before any screen exists, because Engine.tick hands the next state of every ended
        // screen to this loader.
        Engine.loader = this;
        for (int i = 0; i < IMAGE_SLOTS.length; i++) {
            // Each listed slot is filled from the art of the same number, so slot 42 gets
            // /img/42.png.
            Engine.loadImage(IMAGE_SLOTS[i], IMAGE_SLOTS[i]);
        }
        // The state file is read first so that a flags value kept in the settings store replaces
        // the one the file gave.
        readState();
        try {
            // Passing true creates an empty store on first run, which leaves the file's flags in
            // place. Record 1 holds the flags as decimal text, and a store error also keeps the
            // file's value.
            RecordStore store = RecordStore.openRecordStore(SETTINGS, true);
            if (store.getNumRecords() > 0) {
                Texts.flags = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        // Bit 0x10 of the flags set means sound off.
        Engine.setSound((Texts.flags & 0x10) == 0);
        Texts.input = new InputScreen();
        // The Engine re-sorts its screens by getSoundId on the next tick, so the order they are
        // added here does not fix the order in which they advance.
        Engine.addScreen(Texts.input);
        Texts.overlay = new ActorEffect();
        Engine.addScreen(Texts.overlay);
        hud = new GameInfoScreen();
        Engine.addScreen(hud);
        showField();
        // The menu is opened at once, so the game starts inside it rather than on the bare field.
        Engine.addScreen(new MenuScreen());
    }

    private void showField() {
        hud.showScoreBoard(6);
        hud.showMainPanel(6);
        hud.showNeighborhood(6);
        hud.showRank(6);
    }

    public final void attach(MIDlet midlet) {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * The in-game menu ends with 5 and the high-score table with 0: the field view stays, and
     * its right soft key opens the menu again. The menu ends with 6 when the game ends: the score
     * goes into the table where it ranks, the field panels slide out and the table shows it;
     * when the table ends the panels slide back in.
     */
    final void screenEnded(int result) {
        if (result == 6) {
            int row = 0;
            // Walks past every entry at least as high as the score, so a tied score goes below the
            // old one. With [900,700,500,300,100] and a score of 600, row stops at 2.
            while (row < 5 && Texts.highScores[row] >= Texts.score) {
                row++;
            }
            // Shifts rows row to 3 down by one, dropping the last; the example becomes
            // [900,700,600,500,300].
            for (int i = 4; i > row; i--) {
                Texts.highScores[i] = Texts.highScores[i - 1];
            }
            // A score below all five leaves row at 5: nothing is shifted or stored, and the table
            // opens with row 5.
            if (row < 5) {
                Texts.highScores[row] = Texts.score;
            }
            hud.hideScoreBoard(6);
            hud.hideModePanel(6);
            hud.hideNeighborhood(6);
            hud.hideRank(6);
            Engine.addScreen(new PauseScreen(0, row));
            return;
        }
        if (result == 0) {
            showField();
        }
        // Any other result, 5 and 0 among them, returns to the field view with only the right soft
        // key labelled.
        fieldView = true;
        Engine.setSoftKey(0, null);
        Engine.setSoftKey(1, "\u83dc\u5355");
    }

    final void update() {
        // isPressed is true only on the tick of a fresh press, and clearing fieldView ignores the
        // key until screenEnded sets it again, so holding it opens one menu.
        if (fieldView && Engine.isPressed(0x400000)) {
            fieldView = false;
            Engine.addScreen(new MenuScreen());
        }
    }

    final void draw() {
        // Draws into the canvas's off-screen buffer; flushGraphics then puts it on the display.
        Engine.draw(getGraphics(), getWidth(), getHeight());
        flushGraphics();
    }

    protected final void showNotify() {
        // Asks for a repaint when the canvas becomes visible again.
        Texts.repainter.repaint();
    }

    protected final void keyPressed(int keyCode) {
        Engine.keyPressed(keyBits(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        Engine.keyReleased(keyBits(keyCode));
    }

    private int keyBits(int keyCode) {
        // Raw codes -6 and -7 are matched to the soft-key bits before the game-action lookup.
        if (keyCode == -6) {
            return 0x200000;
        }
        if (keyCode == -7) {
            return 0x400000;
        }
        switch (getGameAction(keyCode)) {
        case Canvas.LEFT:
            return 0x10000;
        case Canvas.UP:
            return 0x20000;
        case Canvas.RIGHT:
            return 0x40000;
        case Canvas.DOWN:
            return 0x80000;
        case Canvas.FIRE:
            return 0x100000;
        default:
            // Unmapped keys give 0, which changes no held or latched bits.
            return 0;
        }
    }

    /**
     * Reads the strings table: one "id=text" a line.
     */
    static void readStrings() {
        // Every line needs an '=' and an id from 0 to 299, or parsing throws; ids with no line
        // stay null.
        String[] strings = new String[300];
        Vector lines = readLines("/strings.txt");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int equals = line.indexOf('=');
            strings[Integer.parseInt(line.substring(0, equals))] = line.substring(equals + 1);
        }
        Texts.strings = strings;
    }

    /**
     * Reads the state file: one "key=value" a line, numbers separated by commas; the map comes as
     * ten rows of nine cells separated by ';'.
     */
    private static void readState() {
        Vector lines = readLines("/state.txt");
        Vector units = new Vector();
        String name = "";
        int[] attributes = null;
        int[] counters = null;
        int item = 0;
        int row = 0;
        // Room for 65 items of 20 chars each; a shorter name leaves the rest of its slot as zero
        // chars.
        Texts.items = new char[65 * 20];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int equals = line.indexOf('=');
            String key = line.substring(0, equals);
            String value = line.substring(equals + 1);
            if (key.equals("item")) {
                // Each item line fills the next 20-char slot in file order, and Texts.count ends
                // as the number of item lines.
                value.getChars(0, Math.min(value.length(), 20), Texts.items, item++ * 20);
            } else if (key.equals("name")) {
                name = value;
            } else if (key.equals("row")) {
                // Rows are stored into Texts.map, so the stage line must come before any row line.
                readRow(row++, value);
            } else if (key.equals("lines")) {
                Texts.lines = new String[Integer.parseInt(value)];
            } else {
                // Every remaining key is parsed as comma-separated integers; unknown keys pass
                // their first number to setNumber, which ignores names it does not list.
                int[] numbers = readNumbers(value);
                if (key.equals("stats")) {
                    Texts.stats = numbers;
                } else if (key.equals("highScores")) {
                    Texts.highScores = numbers;
                } else if (key.equals("location")) {
                    Texts.location = new Point(numbers[0], numbers[1]);
                } else if (key.equals("attributes")) {
                    attributes = numbers;
                } else if (key.equals("unit")) {
                    units.addElement(new Unit(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4]));
                } else if (key.equals("stage")) {
                    // The Stage takes the counters read so far, so the counters line belongs
                    // before the stage line. Numbers 1 and 2 become its two counts.
                    Texts.map = new Stage(numbers[0], counters, new int[] { numbers[1], numbers[2] });
                } else if (key.equals("counters")) {
                    counters = numbers;
                } else {
                    setNumber(key, numbers[0]);
                }
            }
        }
        Texts.count = item;
        Unit[] items = new Unit[units.size()];
        units.copyInto(items);
        // Units keep file order, so the first unit line gives the player's portrait animation.
        Texts.player = new Player(name, attributes, items);
    }

    private static void setNumber(String key, int number) {
        if (key.equals("flags")) {
            Texts.flags = number;
        } else if (key.equals("level")) {
            Texts.level = number;
        } else if (key.equals("score")) {
            Texts.score = number;
        } else if (key.equals("grade")) {
            Texts.grade = number;
        } else if (key.equals("leftCount")) {
            Texts.leftCount = number;
        } else if (key.equals("rightCount")) {
            Texts.rightCount = number;
        } else if (key.equals("money")) {
            Texts.money = number;
        } else if (key.equals("playTime")) {
            Texts.playTime = number;
        }
    }

    /**
     * A cell is its type, count, mode, level, marker kind, total and amounts 0 to 7.
     */
    private static void readRow(int y, String value) {
        int start = 0;
        // Reads exactly nine ';'-separated cells; the last one may lack a trailing ';' and takes
        // the rest of the value.
        for (int x = 0; x < 9; x++) {
            int end = value.indexOf(';', start);
            // Each cell needs 14 numbers: "1,2,0,3,0,40,5,5,5,5,5,5,5,5" is type 1, count 2, mode
            // 0, level 3, marker 0, total 40 and eight amounts of 5. Unlisted attribute indices
            // stay 0.
            int[] numbers = readNumbers(value.substring(start, end < 0 ? value.length() : end));
            int[] attributes = new int[27];
            attributes[0] = numbers[0];
            attributes[1] = numbers[1];
            attributes[7] = numbers[2];
            attributes[9] = numbers[3];
            attributes[10] = numbers[4];
            attributes[18] = numbers[5];
            System.arraycopy(numbers, 6, attributes, 19, 8);
            Texts.map.setCell(x, y, new Cell(attributes));
            start = end + 1;
        }
    }

    private static int[] readNumbers(String value) {
        Vector numbers = new Vector();
        int start = 0;
        // Using <= means an empty value or a trailing comma yields an empty field, which parseInt
        // rejects.
        while (start <= value.length()) {
            int end = value.indexOf(',', start);
            if (end < 0) {
                end = value.length();
            }
            // Spaces around fields are trimmed, so "3, 4" reads as 3 and 4.
            numbers.addElement(value.substring(start, end).trim());
            start = end + 1;
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt((String) numbers.elementAt(i));
        }
        return result;
    }

    /**
     * The lines of a UTF-8 resource, leaving out empty ones and those that start with '#'.
     */
    private static Vector readLines(String resource) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = GameLoader.class.getResourceAsStream(resource);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            // Splits on '\n' only, so a '\r' stays at the end of a line, and a last line without
            // '\n' is never added.
            for (int c = reader.read(); c >= 0; c = reader.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() > 0 && line.charAt(0) != '#') {
                    lines.addElement(line.toString());
                }
                line.setLength(0);
            }
            reader.close();
        } catch (IOException e) {
        }
        return lines;
    }
}
