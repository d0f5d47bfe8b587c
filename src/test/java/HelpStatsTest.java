/*
 * Opens the help and stats pages from the menu and checks the first label's text, the popup arrows
 * and the repainter pause. start waits 20 ticks so the menu is in state 1. open presses Down until
 * the selected field equals the button, fires, and reads the label text by reflection. Each test
 * closes with the right soft key, and the menu is back in state 1 one tick after that press's own
 * ticks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelpStatsTest {

    static MenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.tick(20);
        menu = (MenuScreen) Game.screen(MenuScreen.class);
    }

    private static String open(int button) throws Exception {
        assertEquals(1, menu.getState());
        // The loop stops after three presses even if the button is never reached; a wrong index
        // then shows up only as a failed text comparison.
        for (int i = 0; i < 3 && (Integer) Game.get(menu, "selected") != button; i++) {
            Game.press(Canvas.DOWN, 1);
        }
        Game.press(Game.FIRE, 3);
        return text();
    }

    private static TextSprite label() throws Exception {
        return ((TextSprite[]) Game.get(menu, "textLabels"))[0];
    }

    private static String text() throws Exception {
        return (String) Game.get(label(), "text");
    }

    @Test
    public void helpPagesWrapAndClose() throws Exception {
        assertEquals(Engine.getText(86), open(2));
        assertEquals(3, menu.getState());
        Sprite[] arrows = (Sprite[]) Game.get(menu, "popupSprites");
        assertTrue(arrows[1].isVisible());
        assertEquals(20, arrows[1].getPosition().x);
        // Each pair is a key and the text id the page must show afterwards. Left from the first
        // help page goes to 106, and Down, Right and Up step between 86 and 87.
        int[][] steps = {{Canvas.LEFT, 106}, {Canvas.DOWN, 86}, {Canvas.RIGHT, 87}, {Canvas.UP, 86}};
        for (int[] step : steps) {
            Game.press(step[0], 1);
            assertEquals(Engine.getText(step[1]), text());
        }
        // sway 8 * sin(72) / 256 = 7 on the fifth update
        assertEquals(13, arrows[1].getPosition().x);
        assertEquals(227, arrows[2].getPosition().x);
        // The arrows hide within the press's three ticks, but the state returns to 1 only on the
        // next tick, and textLabels is null from then on.
        Game.press(Game.RIGHT_SOFT, 3);
        assertFalse(arrows[1].isVisible());
        assertEquals(3, menu.getState());
        Game.tick(1);
        assertEquals(1, menu.getState());
        assertNull(Game.get(menu, "textLabels"));
    }

    @Test
    public void statsPagesAndRepainterPause() throws Exception {
        // The first stats page starts with texts 245 and 246 followed by a full-width number, and
        // opening it pauses the repainter.
        assertTrue(open(0).startsWith(Engine.getText(245) + Engine.getText(246) + "００３５▽"));
        assertEquals(true, Game.get(Texts.repainter, "paused"));
        Game.tick(1);
        Game.press(Canvas.LEFT, 1);
        assertEquals(Engine.getText(275) + "香蕉 x 3▽神奇草药 x 1▽木棒 x 2▽▽", text());
        assertEquals(6, label().getPosition().x);
        Game.press(Canvas.RIGHT, 1);
        assertTrue(text().startsWith(Engine.getText(245)));
        assertEquals(36, label().getPosition().x);
        Game.press(Canvas.RIGHT, 1);
        // 11 h 5 min 9 s and 7 ticks; the page is rebuilt 11 ticks later, at event 15
        Texts.playTime = 598642;
        Game.press(Canvas.RIGHT, 1);
        String time = Engine.getText(271) + "００４０７０▽" + Engine.getText(273) + "１１：０５：";
        assertTrue(text().endsWith(time + "０９"));
        Game.tick(10);
        assertTrue(text().endsWith(time + "０９"));
        Game.tick(1);
        assertTrue(text().endsWith(time + "１０"));
        // Leaving the stats pages returns the menu to state 1 and unpauses the repainter.
        Game.press(Game.RIGHT_SOFT, 4);
        assertEquals(1, menu.getState());
        assertEquals(false, Game.get(Texts.repainter, "paused"));
    }
}
