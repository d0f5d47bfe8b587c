/*
 * Drives the shared ActorEffect overlay by hand, tick by tick, and checks where and when its
 * sprites show. start boots the game once for the class and reads the overlay's private sprites
 * array by reflection, so tests address sprites by their slot in that array. play calls finish,
 * sets the origin to 120,150 and triggers an effect, so each test starts from a stopped effect at
 * a fixed origin.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActorEffectTest {

    static ActorEffect fx;
    static Sprite[] s;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        fx = Texts.overlay;
        s = (Sprite[]) Game.get(fx, "sprites");
    }

    /**
     * finish has to run first, or a still-running effect from an earlier test would carry its
     * state into the new trigger.
     */
    static void play(int effect, int variant, int delay) {
        fx.finish();
        fx.setOrigin(120, 150);
        fx.trigger(effect, variant, delay);
    }


    @Test
    public void delayedDigitsRiseBlinkAndFinish() throws Exception {
        // Effect 2 with variant 205 and a 3-tick delay: after two ticks the effect is already
        // active, but nothing is drawn yet.
        play(2, 205, 3);
        Game.tick(2);
        assertTrue(fx.isActive());
        assertFalse(s[0].isVisible());
        // the delay ends on tick 3: 2, 0, 5 centred at -7, 0, +7
        Game.tick(1);
        // These are the expected frame x values for each digit sprite in digit order; the
        // positions step by 7 from 113, which is the origin x 120 less 7.
        int[] digitX = {12, 0, 30};
        for (int i = 0; i < 3; i++) {
            assertTrue(s[i].isVisible());
            Game.at(s[i], 113 + 7 * i, 150);
            assertEquals(digitX[i], ((Frame) Game.get(s[i], "frame")).x);
        }
        assertFalse(s[3].isVisible());
        // setTimer(0) makes the next tick frame 0 again; frame 14 (tick 18) lifts by 30
        Game.tick(15);
        for (int i = 0; i < 3; i++) {
            Game.at(s[i], 113 + 7 * i, 120);
        }
        // The middle digit blinks: it is hidden on the next tick and shown again 9 ticks later.
        // The effect ends one tick after that, leaving the sprite hidden at 0,0.
        Game.tick(1);
        assertFalse(s[1].isVisible());
        Game.tick(9);
        assertTrue(s[1].isVisible());
        assertTrue(fx.isActive());
        Game.tick(1);
        assertFalse(fx.isActive());
        assertFalse(s[1].isVisible());
        Game.at(s[1], 0, 0);
    }

    @Test
    public void bounceSettlesOnTheOrigin() {
        // Effect 1 with no delay: the sprite rises to 125 and is back at 150 four ticks later. It
        // then peaks at 118 and settles on 150, where it stays while the effect is still active.
        play(1, 0, 0);
        Game.tick(1);
        Game.at(s[0], 120, 125);
        Game.tick(3);
        Game.at(s[0], 120, 150);
        Game.tick(6);
        Game.at(s[0], 120, 118);
        Game.tick(37);
        Game.at(s[0], 120, 149);
        Game.tick(1);
        Game.at(s[0], 120, 150);
        Game.tick(20);
        Game.at(s[0], 120, 150);
        assertTrue(fx.isActive());
    }

    @Test
    public void attachedSpriteFollowsTheOrigin() {
        // Effect 12 keeps its sprite on the origin, so moving the origin moves the sprite on the
        // next tick; the second sprite stays at 0,0.
        play(12, 0, 0);
        Game.tick(1);
        assertTrue(s[0].isVisible());
        Game.at(s[0], 120, 150);
        fx.setOrigin(130, 145);
        Game.tick(1);
        Game.at(s[0], 130, 145);
        Game.at(s[1], 0, 0);
    }
}
