/*
 * Starts the game, runs 20 ticks and checks the menu screen is idle with only the second soft key
 * set, drawn over a visible HUD. It then checks that pause drops the text table and resume reloads
 * it while the same menu instance stays open. Destroy must stop the starter.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startOpensTheMenuOverTheHud() throws Exception {
        Game.start();
        Game.tick(20);
        GameScreen menu = Game.screen(MenuScreen.class);
        assertEquals(1, menu.getState());
        assertTrue(Texts.input.isIdle());
        assertEquals("\u8fd4\u56de", Engine.softKeys[1]);
        assertNull(Engine.softKeys[0]);
        Sprite[] hud = (Sprite[]) Game.get(Game.screen(GameInfoScreen.class), "sprites");
        assertTrue(hud[0].isVisible());
        assertEquals(0, hud[0].getPosition().y);
        assertEquals(181, hud[28].getPosition().x);
        assertEquals(5, hud[28].getPosition().y);
        Game.midlet.pauseApp();
        assertTrue(Engine.paused);
        // Pausing releases the loaded strings, and resuming must load them again so text 131
        // resolves.
        assertNull(Texts.strings);
        Game.midlet.startApp();
        assertFalse(Engine.paused);
        assertEquals("\u9ad8\u5206\u699c\u25bd", Engine.getText(131));
        assertSame(menu, Game.screen(MenuScreen.class));
        Game.midlet.destroyApp(true);
        assertFalse(Game.midlet.starter.running);
    }
}
