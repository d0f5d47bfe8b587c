/*
 * Checks the shared InputScreen message box: how it slides in and out, its idle and ready flags,
 * and scrolling a long text while Fire is held. start closes the opening menu with the right soft
 * key, so Texts.input is free. at runs a number of ticks, then checks that the box stays at x 34
 * and reaches the given y.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessageBoxTest {

    static InputScreen box;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.tick(20);
        Game.press(Game.RIGHT_SOFT, 10);
        assertNull(Game.screen(MenuScreen.class));
        box = Texts.input;
    }

    private static void at(int ticks, int y) {
        Game.tick(ticks);
        assertEquals(34, box.getPosition().x);
        assertEquals(y, box.getPosition().y);
    }

    @Test
    public void showOvershootsToRestAndHideEndsHidden() throws Exception {
        box.showMessage(1, 0, "");
        Sprite frame = ((Sprite[]) Game.get(box, "sprites"))[0];
        // The box drops to 56, overshoots up to 32 and rests at 40; it becomes idle one tick after
        // reaching its rest.
        at(4, 56);
        assertTrue(frame.isVisible());
        at(3, 32);
        at(2, 40);
        assertFalse(box.isIdle());
        Game.tick(1);
        assertTrue(box.isIdle());
        assertFalse(box.isReady());
        // setAction(1) starts the hide: the box moves down to 56, then off screen to -200. It
        // becomes ready and hidden only on the following tick.
        box.setAction(1);
        at(3, 56);
        at(3, -200);
        assertTrue(frame.isVisible());
        assertFalse(box.isReady());
        Game.tick(1);
        assertTrue(box.isReady());
        assertFalse(box.isIdle());
        assertFalse(frame.isVisible());
    }

    @Test
    public void fireHeldScrollsLongTextToItsEnd() throws Exception {
        char[] text = new char[250];
        Arrays.fill(text, '字');
        // 250 glyphs at 11 per line give 22 full lines and a 23rd line of 8.
        box.showMessage(0, 0, new String(text));
        Game.tick(1);
        assertTrue(box.isIdle());
        TextSprite body = ((TextSprite[]) Game.get(box, "texts"))[0];
        // 132 / 12 = 11 glyphs a line
        assertEquals(23, body.getLineCount());
        assertFalse(box.isAtEnd());
        int fire = Game.loader.getKeyCode(Canvas.FIRE);
        Game.loader.keyPressed(fire);
        for (int line = 5; line <= 20; line += 5) {
            Game.tick(1);
            assertEquals(line, Game.get(body, "firstLine"));
            assertFalse(box.isAtEnd());
        }
        Game.tick(3);
        assertEquals(20, Game.get(body, "firstLine"));
        assertTrue(box.isAtEnd());
        Game.loader.keyReleased(fire);
    }
}
