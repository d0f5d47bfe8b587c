/*
 * Checks what GameInfoScreen draws for the player's score board, the rank table, the map
 * neighborhood and the counter and grade panels. start runs 8 ticks and reads the screen's private
 * sprites array, whose fixed indices the tests address. f reads an int field by reflection, and
 * img checks a sprite's image slot and the x and y of its frame. Tests that swap Texts.map put the
 * old stage back, because every test in the class shares one game.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HudTest {

    static GameInfoScreen hud;
    static Sprite[] s;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.tick(8);
        hud = (GameInfoScreen) Game.screen(GameInfoScreen.class);
        s = (Sprite[]) Game.get(hud, "sprites");
    }

    static int f(Object o, String name) throws Exception {
        return ((Integer) Game.get(o, name)).intValue();
    }


    /**
     * The frame is the sprite's region within its image slot, so the slot plus the frame x and y
     * fix which piece of the image a sprite shows.
     */
    static void img(Sprite p, int slot, int x, int y) throws Exception {
        assertEquals(slot, f(p, "slot"));
        Frame r = (Frame) Game.get(p, "frame");
        assertEquals(x, r.x);
        assertEquals(y, r.y);
    }

    @Test
    public void scoreBoardShowsThePlayer() throws Exception {
        // Only four entries of the player data are set. Bar 3 is expected to take entry 34 as its
        // value and entry 36 as its max, and bar 5 takes entry 36 as its value.
        int[] a = new int[37];
        a[18] = 7;
        a[19] = 3058;
        a[34] = 47;
        a[36] = 99;
        Texts.player = new Player("MAN\u733f", a, new Unit[] { new Unit(40, 32, 100, 5, 182) });
        ProgressBar[] bars = (ProgressBar[]) Game.get(hud, "bars");
        // Hiding the board and ticking three times parks bar 3 at y -101; showScoreBoard(4) then
        // slides it to y 19 within four ticks.
        hud.hideScoreBoard(3);
        Game.tick(3);
        assertFalse(bars[3].isVisible());
        Game.at(bars[3], 186, -101);
        hud.showScoreBoard(4);
        Game.at(s[79], 62, -68);
        Game.tick(4);
        // These arrays hold the expected frame x and y for each index. Glyph sprites 76 to 79 step
        // 13 pixels from x 23, and digit sprites 82 to 85 step 7 pixels from x 28.
        int[] gx = { 24, 120, 36, 216 }, gy = { 13, 0, 13, 13 }, dx = { 24, 0, 40, 64 };
        for (int i = 0; i < 4; i++) {
            assertTrue(s[76 + i].isVisible());
            img(s[76 + i], 164, gx[i], gy[i]);
            Game.at(s[76 + i], 23 + i * 13, 52);
            img(s[82 + i], 143, dx[i], 0);
            Game.at(s[82 + i], 28 + i * 7, 5);
        }
        assertEquals(182, f(s[46], "animation"));
        // With a four-character name only sprites 76 to 79 show, and sprite 80 stays hidden.
        assertFalse(s[80].isVisible());
        img(s[81], 3, 42, 0);
        Game.at(s[81], 49, 67);
        assertTrue(bars[3].isVisible());
        Game.at(bars[3], 186, 19);
        assertEquals(47, f(bars[3], "value"));
        assertEquals(99, f(bars[3], "max"));
        assertEquals(99, f(bars[5], "value"));
        img(s[55], 3, 24, 0);
        img(s[56], 3, 42, 0);
        Game.at(s[56], 227, 18);
        img(s[60], 3, 54, 0);
        // With a two-character name, refresh moves the glyphs to start at x 33 and sets the third
        // glyph sprite to slot -1.
        Texts.player = new Player("OK", a, Texts.player.items);
        hud.refresh();
        Game.at(s[76], 33, 52);
        Game.at(s[77], 46, 52);
        img(s[77], 164, 0, 13);
        assertEquals(-1, f(s[78], "slot"));
    }

    @Test
    public void rankTableShowsEveryDigitOfAnAmount() throws Exception {
        Stage map = Texts.map;
        // This is a blank stage with one cell at 0,0 whose entry 23 is 105. The rank table must
        // show it as three digit sprites with frame x 8, 0 and 40.
        Texts.map = new Stage(0, new int[42], new int[2]);
        int[] a = new int[27];
        a[23] = 105;
        Texts.map.setCell(0, 0, new Cell(a));
        Texts.location = new Point(0, 0);
        hud.showRankTable(0, 0);
        for (int i = 0; i < 3; i++) {
            assertTrue(s[8 + i].isVisible());
            img(s[8 + i], 147, new int[] { 8, 0, 40 }[i], 0);
        }
        Texts.map = map;
    }

    @Test
    public void neighborhoodWrapsAtTheMapEdges() throws Exception {
        Stage map = Texts.map;
        Texts.map = new Stage(0, new int[42], new int[2]);
        int[] a = new int[27], b = new int[27];
        a[0] = 2;
        a[7] = 1;
        a[10] = 4;
        b[0] = 8;
        b[1] = 1;
        b[10] = 4;
        b[19] = 5;
        // The two cells sit at opposite corners, 8,0 and 0,9. From each location the test expects
        // tiles drawn from the other cell, so the neighborhood must reach across the map edges.
        Texts.map.setCell(8, 0, new Cell(a));
        Texts.map.setCell(0, 9, new Cell(b));
        Texts.location = new Point(0, 9);
        hud.showNeighborhood(4);
        img(s[33], 7, 52, 0);
        Game.at(s[33], 154, 43);
        img(s[43], 2, 100, 40);
        Game.at(s[43], 157, 42);
        img(s[27], 7, 78, 18);
        assertEquals(-1, f(s[37], "slot"));
        Texts.location = new Point(8, 0);
        hud.showNeighborhood(4);
        img(s[31], 7, 52, 0);
        img(s[41], 2, 100, 40);
        img(s[29], 7, 26, 18);
        img(s[39], 2, 80, 0);
        Game.at(s[39], 211, 4);
        assertEquals(-1, f(s[43], "slot"));
        Texts.map = map;
    }

    @Test
    public void hidesReturnPanelsToTheirStart() throws Exception {
        // Sprite 65 starts at its hidden position, y -26. After the hide calls at the end of the
        // test, every panel sprite must be back at its start.
        Game.at(s[65], 91, -26);
        Texts.leftCount = 12;
        Texts.level = 2;
        Texts.score = 305;
        Texts.grade = 3;
        // The counter and grade values are set before both show calls, so the panels slide in over
        // four ticks already built from them.
        hud.showCounters(4);
        hud.showGradePanel(4);
        Game.tick(4);
        Game.at(s[61], 30, 44);
        Game.at(s[65], 91, 44);
        img(s[62], 147, 0, 0);
        img(s[63], 147, 8, 0);
        img(s[64], 147, 16, 0);
        assertEquals(16, f(s[70], "slot"));
        assertEquals(205, f(s[69], "slot"));
        img(s[72], 17, 30, 1);
        img(s[73], 17, 0, 2);
        img(s[74], 17, 54, 2);
        Game.at(s[74], 90, 40);
        img(s[71], 18, 81, 2);
        hud.hideCounters(4);
        hud.hideGradePanel(4);
        Game.tick(4);
        Game.at(s[61], 30, -26);
        Game.at(s[64], 70, -20);
        Game.at(s[65], 91, -26);
        Game.at(s[68], 130, -20);
        Game.at(s[69], 4, -56);
        Game.at(s[74], 80, -20);
    }
}
