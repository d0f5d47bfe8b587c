import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts MicroEmulator's headless device with an in-memory record store, builds
 * the game as MankeyMan does and runs its frames and keys by hand (the Engine stays paused, so
 * the frame thread does not tick on its own). Each test class runs in a JVM of its own.
 */
final class Game {

    static MankeyMan midlet;
    static GameLoader loader;

    static MankeyMan start() throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(headless);
        common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = new MankeyMan();
        loader = Engine.loader;
        return midlet;
    }

    static void tick(int count) {
        for (int i = 0; i < count; i++) {
            midlet.starter.tick();
        }
    }

    /**
     * Presses and releases a key of a game action (Canvas.UP...) or a soft key (-6, -7), then
     * runs count ticks.
     */
    static void press(int key, int count) {
        int code = key < 0 ? key : loader.getKeyCode(key);
        loader.keyPressed(code);
        loader.keyReleased(code);
        tick(count);
    }

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = Canvas.FIRE;

    /**
     * The open screen of class type, or null.
     */
    static GameScreen screen(Class type) {
        for (int i = 0; i < Engine.screens.size(); i++) {
            if (type.isInstance(Engine.screens.elementAt(i))) {
                return (GameScreen) Engine.screens.elementAt(i);
            }
        }
        return null;
    }

    static void at(Sprite sprite, int x, int y) {
        Point p = sprite.getPosition();
        org.junit.Assert.assertEquals(x + "," + y, p.x + "," + p.y);
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
