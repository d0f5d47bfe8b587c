import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the game: the open screens, kept in order of getSoundId and advanced once a tick; the
 * sprite pool, moved each tick and drawn by priority; the keys and the two soft-key labels.
 * Key bits: LEFT 0x10000, UP 0x20000, RIGHT 0x40000, DOWN 0x80000, FIRE 0x100000 and the left
 * and right soft keys 0x200000 and 0x400000.
 */
final class Engine {

    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static Image[] images = new Image[256];
    static GameLoader loader;
    static boolean paused = true;
    static int delay;

    private static int flags;
    static Vector screens = new Vector();
    private static Vector queue = new Vector();
    private static Vector sprites = new Vector();
    static String[] softKeys = new String[2];
    private static int heldKeys;
    private static int latchedKeys;
    private static int pressedKeys;
    private static boolean sound = true;
    private static Point screenOffset = new Point();
    private static Point translation = new Point();
    private static Random random = new Random();

    public static void setFlags(int bits) {
        flags |= bits;
    }

    public static void setPaused(boolean paused) {
        Engine.paused = paused;
    }

    /**
     * Adds an extra wait of ms before the next tick, once.
     */
    public static void setDelay(int ms) {
        delay = ms;
    }

    public static void setSound(boolean on) {
        sound = on;
    }

    static void addScreen(GameScreen screen) {
        screen.init();
        screens.addElement(screen);
        flags |= 256;
    }

    public static void queueScreen(GameScreen screen) {
        queue.addElement(screen);
    }

    /**
     * One frame: takes the keys pressed since the last tick, advances every screen, ends the
     * queued screens and hands their next state to the loader, then moves the sprites.
     */
    static void tick() {
        pressedKeys = latchedKeys;
        latchedKeys = 0;
        if ((flags & 256) != 0) {
            flags &= ~256;
            for (int i = 1; i < screens.size(); i++) {
                GameScreen screen = (GameScreen) screens.elementAt(i);
                int j = i;
                while (j > 0 && ((GameScreen) screens.elementAt(j - 1)).getSoundId() > screen.getSoundId()) {
                    j--;
                }
                screens.removeElementAt(i);
                screens.insertElementAt(screen, j);
            }
        }
        for (int i = 0; i < screens.size(); i++) {
            ((GameScreen) screens.elementAt(i)).advance();
        }
        if ((flags & 128) != 0) {
            flags &= ~128;
            while (!queue.isEmpty()) {
                GameScreen screen = (GameScreen) queue.elementAt(0);
                queue.removeElementAt(0);
                screens.removeElement(screen);
                screen.dispose();
                screen.removeFlags(1);
                loader.screenEnded(screen.getNextState());
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            ((Sprite) sprites.elementAt(i)).step();
        }
        Texts.playTime++;
    }

    /**
     * Centres the 240x320 game area on a canvas of width x height, then draws the visible sprites
     * from the highest priority down and the soft-key labels in the bottom corners.
     */
    static void draw(Graphics g, int width, int height) {
        screenOffset.setXY((width - 240) / 2, (height - 320) / 2);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.fillRect(screenOffset.x, screenOffset.y, 240, 320);
        Sprite[] order = new Sprite[sprites.size()];
        sprites.copyInto(order);
        for (int i = 1; i < order.length; i++) {
            Sprite sprite = order[i];
            int j = i;
            for (; j > 0 && order[j - 1].priority < sprite.priority; j--) {
                order[j] = order[j - 1];
            }
            order[j] = sprite;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i].isVisible()) {
                order[i].paint(g);
            }
        }
        g.setFont(font);
        g.setColor(0);
        if (softKeys[0] != null) {
            g.drawString(softKeys[0], screenOffset.x + 2, screenOffset.y + 318, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (softKeys[1] != null) {
            g.drawString(softKeys[1], screenOffset.x + 238, screenOffset.y + 318, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static void allocate(Sprite[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = addSprite(new Sprite());
        }
    }

    public static void allocate(TextSprite[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = (TextSprite) addSprite(new TextSprite());
        }
    }

    /**
     * Applies each config to array[config.index].
     */
    public static void allocate(Sprite[] array, WidgetConfig[] configs) {
        for (int i = 0; i < configs.length; i++) {
            Sprite sprite = array[configs[i].index];
            sprite.setImage(configs[i].slot, configs[i].anchor, configs[i].frame);
            sprite.setTransform(configs[i].transform);
            sprite.setPosition(configs[i].position.x, configs[i].position.y);
            sprite.setPriority(configs[i].priority);
            sprite.setVisible(configs[i].visible);
        }
    }

    public static void release(Sprite[] array) {
        for (int i = 0; i < array.length; i++) {
            sprites.removeElement(array[i]);
        }
    }

    public static Sprite addSprite(Sprite sprite) {
        sprites.addElement(sprite);
        return sprite;
    }

    static void keyPressed(int bits) {
        heldKeys |= bits;
        latchedKeys |= bits;
    }

    static void keyReleased(int bits) {
        heldKeys &= ~bits;
    }

    /**
     * True on the tick a key of mask was newly pressed.
     */
    public static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    /**
     * True while a key of mask is held.
     */
    public static boolean isKeyPressed(int mask) {
        return ((heldKeys | pressedKeys) & mask) != 0;
    }

    public static void setSoftKey(int index, String label) {
        softKeys[index] = label;
    }

    public static String getText(int id) {
        if (Texts.strings == null) {
            GameLoader.readStrings();
        }
        return Texts.strings[id];
    }

    /**
     * Loads image resource /img/resource.png into slot; a missing resource leaves the slot empty.
     */
    public static void loadImage(int slot, int resource) {
        try {
            images[slot] = Image.createImage("/img/" + resource + ".png");
        } catch (IOException e) {
            images[slot] = null;
        }
    }

    public static Point getScreenOffset() {
        return screenOffset;
    }

    public static Point getTranslation() {
        return translation;
    }

    /**
     * Sine of degrees, 256 for 1.0.
     */
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    public static int random() {
        return random.nextInt() >>> 1;
    }

    /**
     * How far step of steps has come, 0 to 256: mode 0 evenly, 1 speeding up, 2 slowing down.
     */
    public static int ease(int steps, int step, int mode) {
        int t = step >= steps ? 256 : (step << 8) / steps;
        switch (mode) {
        case 1:
            return t * t >> 8;
        case 2:
            return 256 - ((256 - t) * (256 - t) >> 8);
        default:
            return t;
        }
    }
}
