/*
 * Tests SelectMenu by adding it as a screen and reading its sprites field by name through the
 * shared Game harness. The tests check which icon frames load into the first four sprites, where
 * sprites settle after ticks, and which item is enlarged. Key input, confirm and choose calls
 * steer the menu between these checks. The class-wide setup starts the game once and runs 8 ticks,
 * so both tests share one engine.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class SelectMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.tick(8);
    }

    static Sprite[] open(SelectMenu m) throws Exception {
        Engine.addScreen(m);
        return (Sprite[]) Game.get(m, "sprites");
    }

    static int f(Object o, String name) throws Exception {
        return ((Integer) Game.get(o, name)).intValue();
    }


    /**
     * A sprite with no frame counts as -1, so any of the first four slots past the expected list
     * must have no frame at all.
     */
    static void icons(Sprite[] s, int... x) throws Exception {
        for (int i = 0; i < 4; i++) {
            Frame r = (Frame) Game.get(s[i], "frame");
            assertEquals(i < x.length ? x[i] : -1, r == null ? -1 : r.x);
        }
    }

    /**
     * Only the first three sprites are checked. The selected one must be drawn at twice the scale
     * (512 against 256) and carry a priority one lower than the rest.
     */
    static void big(Sprite[] s, int selected) throws Exception {
        for (int i = 0; i < 3; i++) {
            assertEquals(i == selected ? 512 : 256, f(s[i], "scaleX"));
            assertEquals(i == selected ? 8191 : 8192, s[i].priority);
        }
    }

    @Test
    public void browsesTheRowAndConfirms() throws Exception {
        SelectMenu m = new SelectMenu(0);
        Sprite[] s = open(m);
        m.setCursor(100, 150);
        m.enter(Texts.map);
        icons(s, 20, 40, 120);
        Game.tick(4);
        for (int i = 0; i < 3; i++) {
            assertTrue(s[i].isVisible());
            // With the cursor at x 100 the three items sit 20 apart at 80, 100 and 120, on the
            // cursor's row.
            Game.at(s[i], 80 + i * 20, 150);
        }
        assertFalse(s[3].isVisible() || s[4].isVisible());
        m.clearChoice();
        Game.tick(1);
        big(s, 0);
        // After the choice is cleared, sprites 4 and 5 appear 50 to each side of the cursor.
        Game.at(s[4], 50, 150);
        Game.at(s[5], 150, 150);
        assertTrue(s[4].isVisible() && s[5].isVisible());
        // LEFT from item 0 wraps to item 2, and sprites 4 and 5 move 2 pixels further out.
        Game.press(Canvas.LEFT, 1);
        big(s, 2);
        Game.at(s[4], 48, 150);
        Game.at(s[5], 152, 150);
        Game.press(Canvas.RIGHT, 1);
        big(s, 0);
        int code = Game.loader.getKeyCode(Canvas.RIGHT);
        // Holding RIGHT across two ticks ends on item 2, not 1, so the held key steps 0 to 1 to 2.
        Game.loader.keyPressed(code);
        Game.tick(2);
        Game.loader.keyReleased(code);
        Game.tick(2);
        big(s, 2);
        assertEquals(2, m.getSelected());
        m.confirm();
        Game.tick(3);
        // Three ticks after confirm the menu is in state 4, with all items gathered at 120,120.
        // One tick later it is back in state 0 with every sprite hidden and the selection kept.
        assertEquals(4, m.getState());
        for (int i = 0; i < 3; i++) {
            Game.at(s[i], 120, 120);
        }
        Game.tick(1);
        assertEquals(0, m.getState());
        for (int i = 0; i < 6; i++) {
            assertFalse(s[i].isVisible());
        }
        assertEquals(2, m.getSelected());
    }

    @Test
    public void thresholdsLeaveItemsOut() throws Exception {
        int[] c = new int[42];
        c[41] = 30;
        SelectMenu m = new SelectMenu(0);
        Sprite[] s = open(m);
        m.setCursor(120, 200);
        m.enter(new Stage(19, c, new int[] { 1, 2 }));
        // Level 19 with entry 41 at 30 yields two items, frames 40 and 140, placed 10 either side
        // of cursor x 120.
        icons(s, 40, 140);
        Game.tick(4);
        Game.at(s[0], 110, 200);
        Game.at(s[1], 130, 200);
        c[41] = 29;
        Stage stage = new Stage(20, c, new int[] { 2, 1 });
        m.enter(stage);
        icons(s, 20, 120);
        // Choosing index 0 leaves a single frame, 120, centred on the cursor, while getSelected
        // reports 2.
        m.choose(0);
        icons(s, 120);
        Game.tick(1);
        Game.at(s[0], 120, 200);
        assertFalse(s[1].isVisible());
        assertEquals(2, m.getSelected());
    }
}
