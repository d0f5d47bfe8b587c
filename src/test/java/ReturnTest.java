/*
 * Follows the prompt reached from the debug menu through the score table PauseScreen and back to
 * the field view. DEBUG_MODE is set before Game.start, so every menu here opens on selection 4.
 * prompt opens a menu when none is open, waits 20 ticks, moves Up and fires, which puts the menu
 * in state 7 with a full-screen fill and a question label. Both tests share one game, so the
 * second test starts where the first left off.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReturnTest {

    @BeforeClass
    public static void start() throws Exception {
        StringUtil.DEBUG_MODE = true;
        Game.start();
    }

    /** From the start or the field view: a new menu (selection 4, the rucksack), Up, Fire. */
    private static MenuScreen prompt() {
        if (Game.screen(MenuScreen.class) == null) {
            Game.press(Game.RIGHT_SOFT, 20);
        }
        Game.tick(20);
        Game.press(Canvas.UP, 1);
        Game.press(Canvas.FIRE, 2);
        return (MenuScreen) Game.screen(MenuScreen.class);
    }


    @Test
    public void promptAnswersNoThenYes() throws Exception {
        MenuScreen m = prompt();
        String q = "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
        TextSprite label = ((TextSprite[]) Game.get(m, "dialogLabels"))[0];
        Sprite fill = ((Sprite[]) Game.get(m, "widgets"))[13];
        assertEquals(7, m.getState());
        assertEquals(q, Game.get(label, "text"));
        // The label is centred: >> binds after the subtraction, so x is half of 240 minus the text
        // width.
        Game.at(label, 240 - Engine.font.stringWidth(q) >> 1, 160);
        assertTrue(label.isVisible() && fill.isVisible());
        assertEquals(240, Game.get(fill, "width"));
        assertEquals(320, Game.get(fill, "height"));
        assertEquals("\u662f", Engine.softKeys[0]);
        assertEquals("\u5426", Engine.softKeys[1]);

        // The right soft key declines the prompt. It hides the label and fill, sets the fill width
        // to 0 and restores the menu's soft keys.
        Game.press(Game.RIGHT_SOFT, 2);
        assertEquals(1, m.getState());
        assertFalse(label.isVisible() || fill.isVisible());
        assertEquals(0, Game.get(fill, "width"));
        assertNull(Engine.softKeys[0]);
        assertEquals("\u8fd4\u56de", Engine.softKeys[1]);

        Game.press(Canvas.FIRE, 2);
        assertEquals(7, m.getState());
        // With score 0 and a copy of the table taken first, accepting the prompt must leave the
        // high scores unchanged.
        Texts.score = 0;
        int[] scores = Texts.highScores.clone();
        // The left soft key accepts. The state becomes 2, and one tick later the menu is gone,
        // with next state 6 and the table screen open at row 5.
        Game.press(Game.LEFT_SOFT, 8);
        assertEquals(2, m.getState());
        assertFalse(fill.isVisible());
        Game.tick(1);
        assertNull(Game.screen(MenuScreen.class));
        assertEquals(6, m.getNextState());
        PauseScreen table = (PauseScreen) Game.screen(PauseScreen.class);
        assertEquals(5, Game.get(table, "row"));
        Game.at(((Sprite[]) Game.get(table, "sprites"))[1], 300, 0);
        assertArrayEquals(scores, Texts.highScores);
        // Holding the left soft key for five ticks puts the table in state 2, and three ticks
        // later it has left the screens.
        Game.loader.keyPressed(Game.LEFT_SOFT);
        Game.tick(5);
        Game.loader.keyReleased(Game.LEFT_SOFT);
        assertEquals(2, table.getState());
        Game.tick(3);
        assertNull(Game.screen(PauseScreen.class));
        assertNull(Engine.softKeys[0]);
    }

    @Test
    public void tableShowsTheRowsMarksTheNewScoreAndCloses() throws Exception {
        // A score of 120 falls between 200 and 100, so it enters the table as the fourth row.
        Texts.score = 120;
        prompt();
        Game.press(Game.LEFT_SOFT, 10);
        assertArrayEquals(new int[] {500, 300, 200, 120, 100}, Texts.highScores);
        PauseScreen table = (PauseScreen) Game.screen(PauseScreen.class);
        Sprite[] s = (Sprite[]) Game.get(table, "sprites");
        TextSprite text = ((TextSprite[]) Game.get(table, "texts"))[0];
        assertEquals("\u7ee7\u7eed", Engine.softKeys[0]);
        assertNull(Engine.softKeys[1]);
        // The label holds seven lines: a title, five score rows, and a last line of one full-width
        // space. Row 4 carries the new 120 in full-width digits.
        Vector lines = (Vector) Game.get(text, "lines");
        assertEquals(7, lines.size());
        assertEquals("\u9ad8\u5206\u699c", lines.elementAt(0));
        assertEquals("\u3000\u3000\u3000\u3000\uff11\u3000\uff10\uff10\uff10\uff15\uff10\uff10", lines.elementAt(1));
        assertEquals("\u3000\u3000\u3000\u3000\uff14\u3000\uff10\uff10\uff10\uff11\uff12\uff10", lines.elementAt(4));
        assertEquals("\u3000", lines.elementAt(6));
        Game.at(text, 36, 24);
        assertEquals(33, Game.get(text, "lineHeight"));
        assertTrue("table drawn", s[0].isVisible() && text.isVisible());
        // Sprite 1 marks the new score's row at y 169 and blinks: shown after four ticks, hidden
        // after two more, and shown again after another two.
        Game.at(s[1], 20, 169);
        Game.tick(4);
        assertTrue(s[1].isVisible());
        Game.tick(2);
        assertFalse(s[1].isVisible());
        Game.tick(2);
        assertTrue(s[1].isVisible());
        Sprite[] field = (Sprite[]) Game.get(Game.screen(GameInfoScreen.class), "sprites");
        // While the table is up, the field view's panels are moved above the screen.
        assertTrue("panels out", field[0].getPosition().y < 0 && field[36].getPosition().y < 0
            && field[1].getPosition().y < 0);

        // A second PauseScreen of type 2, added on top of the table, takes over the soft keys. The
        // right soft key removes it and leaves the table in state 1.
        PauseScreen back = new PauseScreen(2, 0);
        Engine.addScreen(back);
        Game.tick(5);
        assertEquals("\u8fd4\u56de", Engine.softKeys[1]);
        assertNull(Engine.softKeys[0]);
        Game.at(((Sprite[]) Game.get(back, "sprites"))[1], 300, 0);
        Game.press(Game.RIGHT_SOFT, 4);
        assertFalse(Engine.screens.contains(back));
        assertEquals(1, table.getState());

        // The left soft key closes the table one tick after the press's own ticks, with next state
        // 0. Six ticks later the panels are back at y 0, 4 and 64.
        Game.press(Game.LEFT_SOFT, 3);
        assertSame(table, Game.screen(PauseScreen.class));
        Game.tick(1);
        assertNull(Game.screen(PauseScreen.class));
        assertEquals(0, table.getNextState());
        assertEquals("\u83dc\u5355", Engine.softKeys[1]);
        Game.tick(6);
        assertEquals(0, field[0].getPosition().y);
        assertEquals(4, field[36].getPosition().y);
        assertEquals(64, field[1].getPosition().y);
    }
}
