/*
 * Tests UnitSquad placement and bookkeeping on squads built with init and setPosition. It checks
 * where added units' sprites land and that removeDead compacts the list and refreshes the totals
 * bar and count digits. It also checks that startMove eases the squad to its target across update
 * calls. data[10] of the squad holds the unit count.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnitSquadTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    static UnitSquad squad(int x, int y) {
        UnitSquad squad = new UnitSquad();
        squad.init();
        squad.setPosition(x, y);
        return squad;
    }

    /**
     * Reads the unit's sprite field by name and compares its position exactly.
     */
    static void at(Unit unit, int x, int y) throws Exception {
        Point p = ((Sprite) Game.get(unit, "sprite")).getPosition();
        assertEquals(x, p.x);
        assertEquals(y, p.y);
    }

    @Test
    public void eightAtMostAndFourOnTheEllipse() throws Exception {
        UnitSquad squad = squad(100, 100);
        Unit[] units = new Unit[9];
        for (int i = 0; i < 9; i++) {
            units[i] = new Unit(40, 32, 10, 1, 0);
        }
        for (int i = 0; i < 4; i++) {
            assertTrue(squad.addUnit(units[i]));
        }
        // radii 40*160>>8 = 25 and 32*160>>8 = 20 at 0, 90, 180, 270 degrees
        at(units[0], 125, 100);
        at(units[1], 100, 120);
        at(units[2], 75, 100);
        at(units[3], 100, 80);
        for (int i = 4; i < 8; i++) {
            assertTrue(squad.addUnit(units[i]));
        }
        // The ninth add is refused and the count stays at 8, with the eighth unit at index 7.
        assertFalse(squad.addUnit(units[8]));
        assertEquals(8, squad.data[10]);
        assertSame(units[7], squad.getUnit(7));
    }

    @Test
    public void removeDeadPacksAndTheBarShowsTotals() throws Exception {
        UnitSquad squad = squad(60, 200);
        Unit a = new Unit(40, 32, 100, 5, 0);
        Unit b = new Unit(40, 32, 50, 7, 0);
        Unit[] units = {new Unit(40, 32, 80, 3, 0), a, new Unit(30, 24, 90, 4, 0), b};
        for (int i = 0; i < 4; i++) {
            squad.addUnit(units[i]);
        }
        // Units with data[14] at 0 are dropped, and the two survivors move to the front in their
        // old order. The total 110 is a's 60 plus b's 50.
        units[0].data[14] = 0;
        units[2].data[14] = 0;
        a.data[14] = 60;
        squad.removeDead();
        assertEquals(2, squad.data[10]);
        assertSame(a, squad.getUnit(0));
        assertSame(b, squad.getUnit(1));
        assertEquals(-1, squad.data[13]);
        assertEquals(110, squad.getTotalHp());
        // two units: half a width apart, the first 8 higher
        at(a, 80, 192);
        at(b, 40, 200);
        squad.hide();
        ProgressBar bar = (ProgressBar) Game.get(squad, "bar");
        assertTrue(bar.isVisible());
        // The bar's max is the survivors' starting values, 100 + 50 = 150, and its value the
        // current 110. It sits 4 below the squad's y of 200.
        assertEquals(150, Game.get(bar, "max"));
        assertEquals(110, Game.get(bar, "value"));
        assertEquals(204, bar.getPosition().y);
        // count 5 + 7 = 12: digits 1 and 2 centred under the corner, the icon left of them
        Sprite[] s = (Sprite[]) Game.get(squad, "sprites");
        // A digit's frame x is the digit times 8, so 1 gives 8 and 2 gives 16. The two digit
        // sprites stand 8 apart at 57 and 65, and the third is hidden because 12 needs only two.
        assertEquals(8, ((Frame) Game.get(s[1], "frame")).x);
        assertEquals(16, ((Frame) Game.get(s[2], "frame")).x);
        assertEquals(57, s[1].getPosition().x);
        assertEquals(65, s[2].getPosition().x);
        assertEquals(208, s[2].getPosition().y);
        assertFalse(s[3].isVisible());
        assertEquals(46, s[0].getPosition().x);
        Game.tick(1);
    }

    @Test
    public void moveEndsOnItsTarget() throws Exception {
        UnitSquad squad = squad(10, 20);
        Unit unit = new Unit(40, 32, 10, 1, 0);
        squad.addUnit(unit);
        squad.startMove(130, 90, 0, 2);
        // mode 2 slows down: step 4 of 8 has come 192/256 of the way
        for (int i = 0; i < 4; i++) {
            squad.update();
        }
        // A single unit sits on the squad point. From (10,20) to (130,90), 192/256 of the 120 and
        // 70 pixel span gives 10+90 = 100 and 20+52 = 72.
        at(unit, 100, 72);
        for (int i = 0; i < 3; i++) {
            squad.update();
        }
        // After the seventh step the unit is still 2 short on each axis. The eighth lands exactly
        // on the target, and a further update leaves the squad there.
        at(unit, 128, 88);
        squad.update();
        at(unit, 130, 90);
        squad.update();
        assertEquals(130, squad.getPosition().x);
        assertEquals(90, squad.getPosition().y);
    }
}
