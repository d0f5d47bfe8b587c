/*
 * Walks MenuScreen through cursor moves, closing and reopening, the sound toggle and the rucksack
 * pick, all driven by key presses on one shared game. menu closes any open menu with the right
 * soft key, sets StringUtil.DEBUG_MODE and opens a fresh menu; in debug mode the menu starts on
 * selection 4 with widgets 4 and 14 shown. reload builds a second GameLoader to check what a new
 * start reads from the record store, then restores the state that the running game still needs.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.tick(20);
    }

    /** Closes an open menu (state 1) with the right soft key, then opens a new one from the field view. */
    private static MenuScreen menu(boolean debug) {
        // The flag must be set before the new menu is opened, because the start selection and
        // visible widgets are checked right after.
        StringUtil.DEBUG_MODE = debug;
        if (Game.screen(MenuScreen.class) != null) {
            Game.press(Game.RIGHT_SOFT, 9);
        }
        Game.press(Game.RIGHT_SOFT, 20);
        return (MenuScreen) Game.screen(MenuScreen.class);
    }


    private static Object engine(String name) throws Exception {
        Field f = Engine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static int row(Sprite s) throws Exception {
        return ((Frame) Game.get(s, "frame")).y;
    }

    /** A new GameLoader (a new start) reading the stored settings; the running game is put back. */
    private static MenuScreen reload() throws Exception {
        // Copies are taken before new GameLoader runs, because its constructor changes the
        // screens, sprites, loader, input box, overlay and soft keys that the running game keeps
        // using.
        Vector screens = (Vector) Engine.screens.clone();
        Vector sprites = (Vector) engine("sprites");
        int count = sprites.size();
        InputScreen input = Texts.input;
        ActorEffect overlay = Texts.overlay;
        String[] keys = Engine.softKeys.clone();
        new GameLoader();
        MenuScreen next = (MenuScreen) Engine.screens.lastElement();
        Engine.screens = screens;
        // Cutting the sprite vector back to its old size drops the sprites the second loader
        // added.
        sprites.setSize(count);
        Engine.loader = Game.loader;
        Texts.input = input;
        Texts.overlay = overlay;
        Engine.softKeys = keys;
        return next;
    }

    @Test
    public void cursorWrapsAndTheFieldViewOpensTheMenuAgain() throws Exception {
        MenuScreen m = menu(false);
        Sprite[] w = (Sprite[]) Game.get(m, "widgets");
        assertEquals(0, Game.get(m, "selected"));
        Game.at(w[12], 66, 133);
        assertEquals(2, Game.get(w[12], "transform"));
        assertFalse(w[4].isVisible() || w[14].isVisible());
        assertTrue(w[6].isVisible() && w[11].isVisible());
        // Up from row 0 wraps to row 2, then Down goes to rows 0 and 1; the cursor sprite sits 23
        // pixels lower per row, starting from y 133.
        int[] keys = {Canvas.UP, Canvas.DOWN, Canvas.DOWN};
        int[] rows = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            int code = Game.loader.getKeyCode(keys[i]);
            Game.loader.keyPressed(code);
            Game.tick(2);
            Game.loader.keyReleased(code);
            assertEquals(rows[i], Game.get(m, "selected"));
            Game.at(w[12], 66, 133 + 23 * rows[i]);
            assertTrue(w[12].isVisible());
        }
        // After the moves the cursor blinks: it is hidden after three more ticks and shown again
        // after another three.
        Game.tick(3);
        assertFalse(w[12].isVisible());
        Game.tick(3);
        assertTrue(w[12].isVisible());

        // The right soft key closes the menu. The state becomes 2 at once, and four ticks later
        // the screen is gone, with next state 5, the input box ready and GameInfoScreen open.
        Game.press(Game.RIGHT_SOFT, 5);
        assertEquals(2, m.getState());
        assertFalse(w[12].isVisible());
        Game.tick(4);
        assertNull(Game.screen(MenuScreen.class));
        assertEquals(5, m.getNextState());
        assertTrue(Texts.input.isReady());
        assertFalse(w[1].isVisible() || w[3].isVisible());
        assertNotNull(Game.screen(GameInfoScreen.class));
        // The soft keys switch for the field view: the left one is empty and the right one shows a
        // different text.
        assertEquals("\u83dc\u5355", Engine.softKeys[1]);
        assertNull(Engine.softKeys[0]);

        // The right soft key from the field view opens a new MenuScreen rather than the old one,
        // in state 1 with the cursor back on row 0 at y 133.
        Game.press(Game.RIGHT_SOFT, 20);
        MenuScreen again = (MenuScreen) Game.screen(MenuScreen.class);
        assertNotSame(m, again);
        assertEquals(1, again.getState());
        assertEquals("\u8fd4\u56de", Engine.softKeys[1]);
        assertEquals(0, Game.get(again, "selected"));
        Game.at(((Sprite[]) Game.get(again, "widgets"))[12], 66, 133);
    }

    @Test
    public void soundToggleIsStoredAndReadBackAtStart() throws Exception {
        MenuScreen m = menu(false);
        Sprite image = ((Sprite[]) Game.get(m, "widgets"))[2];
        // Row 1 is the sound item. Its image shows frame y 19 while sound is on, and y 38 once
        // Fire sets flag 0x10 and turns sound off.
        Game.press(Canvas.DOWN, 1);
        assertEquals(19, row(image));
        Game.press(Canvas.FIRE, 1);
        assertEquals(0x10, Texts.flags);
        assertEquals(38, row(image));
        assertEquals(false, engine("sound"));
        assertEquals(1, m.getState());

        // Turning sound on directly leaves flags at 0x10, so the reloaded game has to take the off
        // state from the stored settings.
        Engine.setSound(true);
        MenuScreen next = reload();
        assertEquals(0x10, Texts.flags);
        assertEquals(false, engine("sound"));
        assertEquals(38, row(((Sprite[]) Game.get(next, "widgets"))[2]));

        // Fire in the still-open first menu clears the flag and turns sound on again, and the next
        // reload reads the cleared setting back.
        Game.press(Canvas.FIRE, 1);
        assertEquals(0, Texts.flags);
        assertEquals(19, row(image));
        assertEquals(true, engine("sound"));
        reload();
        assertEquals(0, Texts.flags);
    }

    @Test
    public void rucksackPickSetsItsSlot() throws Exception {
        // In debug mode the menu opens on selection 4, the rucksack; Down wraps from it to 0, and
        // Up goes back to 4.
        MenuScreen m = menu(true);
        Sprite[] w = (Sprite[]) Game.get(m, "widgets");
        assertEquals(4, Game.get(m, "selected"));
        assertTrue(w[4].isVisible() && w[14].isVisible());
        Game.at(w[12], 66, 110);
        Game.press(Canvas.DOWN, 1);
        assertEquals(0, Game.get(m, "selected"));
        Game.press(Canvas.UP, 1);
        assertEquals(4, Game.get(m, "selected"));

        // Fire enters state 8, the item list. The main widgets hide, and rows and labels are laid
        // out from y 100 in 30-pixel steps.
        Game.press(Canvas.FIRE, 2);
        assertEquals(8, m.getState());
        assertFalse(w[1].isVisible() || w[12].isVisible());
        Game.at(w[14], 104, 55);
        Sprite[] rows = (Sprite[]) Game.get(m, "menuSprites");
        TextSprite[] labels = (TextSprite[]) Game.get(m, "itemLabels");
        Game.at(rows[0], 69, 100);
        Game.at(rows[3], 69, 190);
        Game.at(rows[4], 129, 160);
        Game.at(labels[1], 94, 130);
        assertEquals("\u5973\u733f x 1", Game.get(labels[1], "text"));
        assertEquals("\u786e\u5b9a", Engine.softKeys[0]);
        assertEquals("\u8fd4\u56de", Engine.softKeys[1]);
        // Sprite 5 marks the chosen row, 30 pixels per row from y 110. Up from row 0 wraps to row
        // 3 at y 200, and Down wraps back to 0.
        Game.at(rows[5], 45, 110);
        Game.press(Canvas.UP, 2);
        assertEquals(3, Game.get(m, "menuIndex"));
        Game.at(rows[5], 45, 200);
        Game.press(Canvas.DOWN, 1);
        assertEquals(0, Game.get(m, "menuIndex"));

        // The right soft key backs out of the list to state 1 with no slot set.
        Game.press(Game.RIGHT_SOFT, 20);
        assertEquals(1, m.getState());
        assertFalse(rows[0].isVisible() || labels[0].isVisible());
        assertTrue(w[1].isVisible() && w[14].isVisible());
        assertEquals(4, Game.get(m, "selected"));
        assertEquals(0, UnitRegistry.slotOne + UnitRegistry.slotTwo + UnitRegistry.slotThree + UnitRegistry.slotFour);

        // Picking row 1 with the left soft key sets slotTwo to 1 and closes the menu; later, Fire
        // on row 0 sets slotOne the same way.
        Game.press(Canvas.FIRE, 2);
        Game.press(Canvas.DOWN, 1);
        Game.press(Game.LEFT_SOFT, 9);
        assertEquals(1, UnitRegistry.slotTwo);
        assertEquals(0, UnitRegistry.slotOne + UnitRegistry.slotThree + UnitRegistry.slotFour);
        assertNull(Game.screen(MenuScreen.class));
        assertEquals(5, m.getNextState());
        assertEquals("\u83dc\u5355", Engine.softKeys[1]);

        menu(true);
        Game.press(Canvas.FIRE, 2);
        Game.press(Canvas.FIRE, 9);
        assertEquals(1, UnitRegistry.slotOne);
        assertNull(Game.screen(MenuScreen.class));
        // Reset here so later tests in the class open menus without debug mode.
        StringUtil.DEBUG_MODE = false;
    }
}
