/**
 * Builds a heads-up information overlay from one pool of 87 sprites and six progress bars, split
 * into independent panels: score board, mode panel, counters, 3x3 neighborhood, grade panel and
 * rank table. Each show method fills its panel's sprites with image regions taken from the shared
 * Texts state, places them off-screen and slides them to their slots with moveTo. Each hide method
 * slides them back out. One bit of dirtyFlags per panel records whether it is shown; showing a
 * shown panel or hiding a hidden one forces the duration to zero, so the move snaps instead of
 * replaying. init must run before any panel call because it allocates the pool, and dispose
 * releases it.
 */
final class GameInfoScreen extends GameScreen {

    /**
     * Pool shared by all panels, partitioned by index: 0, 46, 49–60 and 76–86 belong to the score
     * board, 1–6 to the mode panel, 7–26 to the rank table, 27–45 to the neighborhood, 61–68 to
     * the counters and 69–75 to the grade panel.
     */
    private Sprite[] sprites;
    /**
     * One bar per entry of previousValues; showScoreBoard fills them and hideScoreBoard hides
     * them.
     */
    private ProgressBar[] bars;
    /**
     * Bit 2 is the score board, 4 the mode panel, 8 the counters, 16 the neighborhood, 32 the
     * grade panel and 64 the rank table; show methods set their bit and hide methods clear it.
     */
    private int dirtyFlags;
    /**
     * Refreshed from getTimer on every update and used only for the mode-panel blink.
     */
    private int frameCounter;

    /**
     * Resting positions of the six bars; init places each bar 120 pixels above its point.
     */
    private static Point[] barPositions = {
        new Point(110,19),new Point(110,37),new Point(110,57),
        new Point(186,19),new Point(186,38),new Point(186,57)
    };

    /**
     * Positions of the two-digit stat readouts under the bars; the tens digit sits at x and the
     * units digit at x + 7.
     */
    private static Point[] statDigitPositions = {
        new Point(144,18),new Point(144,37),new Point(144,56),
        new Point(220,18),new Point(220,37),new Point(220,56)
    };

    /**
     * Indexed by a cell's attributes[7] in showModePanel, so that value must be 0 to 3; entry 0 is
     * an empty region.
     */
    private static Frame[] modeIconRects = {
        new Frame(0, 0, 0, 0), new Frame(0, 0, 20, 20),
        new Frame(40, 0, 20, 20), new Frame(20, 40, 20, 20)
    };

    /**
     * Indexed by cell type 0 to 8 in showNeighborhood, with 7 used when no cell exists; entries 3
     * and 8 are the same region.
     */
    private static Frame[] cellTileRects = {
        new Frame(0, 0, 26, 18), new Frame(26, 0, 26, 18),
        new Frame(52, 0, 26, 18), new Frame(26, 18, 26, 18),
        new Frame(52, 18, 26, 18), new Frame(0, 18, 26, 18),
        new Frame(78, 0, 26, 18), new Frame(78, 18, 26, 18),
        new Frame(26, 18, 26, 18)
    };

    /**
     * Indexed by the marker number 0 to 10 that showNeighborhood picks for each cell.
     */
    private static Frame[] markerRects = {
        new Frame(80,0,20,20),new Frame(100,0,20,20),new Frame(140,0,20,20),
        new Frame(0,0,20,20),new Frame(40,0,20,20),new Frame(20,40,20,20),
        new Frame(0,40,20,20),new Frame(40,40,20,20),new Frame(60,40,20,20),
        new Frame(80,40,20,20),new Frame(100,40,20,20)
    };

    /**
     * Regions for digits 0 to 9, each with its own width and top offset; used only by
     * showGradePanel.
     */
    private static Frame[] scoreDigitRects = {
        new Frame(0,2,10,14),new Frame(10,2,8,14),new Frame(18,2,12,14),
        new Frame(30,1,12,15),new Frame(42,2,12,14),new Frame(54,2,12,14),
        new Frame(66,3,12,13),new Frame(78,2,13,14),new Frame(91,2,11,14),
        new Frame(102,2,12,14)
    };

    /**
     * Indexed by Texts.grade, which must therefore be 0 to 3.
     */
    private static Frame[] gradeRects = {
        new Frame(0,3,24,24),new Frame(24,0,24,27),
        new Frame(48,7,33,20),new Frame(81,2,21,25)
    };

    /**
     * Indexed by the values in showRankTable's pieceOrder, 1 to 7; entry 0 is not reached by that
     * order.
     */
    private static Frame[] pieceIconRects = {
        new Frame(80,0,20,20),new Frame(40,20,20,20),new Frame(20,20,20,20),
        new Frame(0,20,20,20),new Frame(140,20,20,20),new Frame(80,20,20,20),
        new Frame(60,20,20,20),new Frame(100,20,20,20)
    };

    /**
     * The 25 score-board sprites that hideScoreBoard slides away; it must list every sprite
     * showScoreBoard positions, or that sprite would stay on screen.
     */
    private static int[] slotIndices = {
        0,46,76,77,78,79,49,50,51,52,53,54,55,56,57,58,59,60,80,81,82,83,84,85,86
    };

    /**
     * Indexed by Texts.level, which must be 0 to 7.
     */
    private static int[] levelSpriteIds = {206,205,205,204,204,203,203,202};

    /**
     * Static, so it is shared by every instance; holds the six stats read by the last
     * showScoreBoard that found a player.
     */
    private static int[] previousValues = new int[6];

    public final boolean init() {
        setSoundId(768);
        dirtyFlags = 0;

        // The pool has to be allocated by Engine before any sprite method below is called.
        sprites = new Sprite[87];
        Engine.allocate(sprites);

        for (int i = 0; i < 87; i++) {
            // Every sprite gets the same flags as the bars.
            sprites[i].addFlags(1073741824);
        }

        bars = new ProgressBar[6];
        for (int i = 0; i < 6; i++) {
            // Each bar is registered with Engine here and destroyed in dispose.
            bars[i] = (ProgressBar) Engine.addSprite(new ProgressBar(1));
            bars[i].addFlags(1073741824);
            // Bars start 120 pixels above their resting point so that showScoreBoard can slide
            // them down into place.
            bars[i].setPosition(barPositions[i].x, barPositions[i].y - 120);
        }

        // Every panel bit is clear at this point, so each hide call runs with its duration forced
        // to zero and snaps its sprites to their off-screen positions; the 3 passed in has no
        // effect.
        hideScoreBoard(3);
        hideModePanel(3);
        hideCounters(3);
        hideNeighborhood(3);
        hideGradePanel(3);
        // Variant 0 selects the base y of 266 used by showRank and hideRank.
        hideRankTable(3, 0);
        return true;
    }

    public final void dispose() {
        // Bars are destroyed one by one, while the sprite pool goes back in a single call; any
        // panel call after this throws NullPointerException on the nulled arrays.
        for (int i = 0; i < 6; i++) {
            bars[i].free();
        }
        bars = null;
        Engine.release(sprites);
        sprites = null;
    }

    public final void update() {
        frameCounter = getTimer();
        // The blink runs only while the mode panel's bit 4 is set.
        if ((dirtyFlags & 4) != 0) {
            // Blink the mode panel indicator while no overlay is active
            if (Texts.overlay != null && !Texts.overlay.isActive()) {
                // Toggles every two frames: for frames 0 and 1 it is visible, for 2 and 3 hidden,
                // and then the cycle repeats.
                sprites[3].setVisible(frameCounter / 2 % 2 == 0);
            }
        }
    }

    public final void refresh() {
        // If the board is already shown, showScoreBoard zeroes the duration, so this redraws the
        // values and snaps every sprite into place.
        showScoreBoard(5);
    }

    public final void showScoreBoard(int duration) {
        // A repeat show must not replay the slide-in, so the move becomes instant.
        if ((dirtyFlags & 2) != 0) {
            duration = 0;
        }
        dirtyFlags |= 2;

        // The background image is set even without a player, and the bit stays set in that case as
        // well.
        sprites[0].setImage(199, 1);

        if (Texts.player != null) {
            previousValues[0] = Texts.player.getFirstStat();
            previousValues[1] = Texts.player.getSecondStat();
            previousValues[2] = Texts.player.getThirdStat();
            previousValues[3] = Texts.player.getFourthStat();
            previousValues[4] = Texts.player.getFifthStat();
            // The sixth stat is read straight from attributes[36] rather than through a getter.
            previousValues[5] = Texts.player.attributes[36];

            sprites[46].setAnimation(Texts.player.items[0].getAnimationId());
            // The portrait takes the animation of the player's first item and restarts it from its
            // start.
            sprites[46].restartAnimation();

            String name = Texts.player.getName();
            int len = name.length();
            for (int i = 0; i < len; i++) {
                // Each glyph index selects a cell of a grid 20 columns wide with 12x13 cells; for
                // example, code 25 gives column 5 and row 1, which is Frame(60, 13, 12, 13).
                int code = StringUtil.glyphIndex(name.charAt(i));
                sprites[i + 76].setImage(164, 1,
                    new Frame((code % 20) * 12, (code / 20) * 13, 12, 13));
            }
            // Only sprites 76–79 belong to the name, so names are expected to be at most four
            // characters; slots past the name's length are cleared.
            for (int i = len; i < 4; i++) {
                sprites[i + 76].setImage(-1);
            }

            // Points are split into four digits from the thousands down, so 427 gives 0, 4, 2, 7,
            // and each digit picks the 8-pixel column at x = digit * 8; the value is expected to
            // stay within 0 to 9999.
            int v = Texts.player.getPoints();
            int scale = 1000;
            for (int i = 0; i < 4; i++) {
                int digit = v / scale;
                v -= digit * scale;
                sprites[i + 82].setImage(143, 1, new Frame(digit << 3, 0, 8, 10));
                scale /= 10;
            }
            // The region at x 80, just after the ten 8-pixel digits, is shown after the number.
            sprites[86].setImage(143, 1, new Frame(80, 0, 14, 10));

            int lvl = Texts.player.attributes[18];
            // The level is drawn as two 6-pixel digits; for level 37, the tens region starts at x
            // 18 and the units region at x 42.
            sprites[80].setImage(3, 3, new Frame((lvl / 10) * 6, 0, 6, 8));
            sprites[81].setImage(3, 3, new Frame((lvl % 10) * 6, 0, 6, 8));

            for (int i = 0; i < 6; i++) {
                // Each bar gets its raw stat with a maximum of 99, which matches the two-digit
                // readout.
                bars[i].setValue(previousValues[i]);
                bars[i].setMax(99);

                int q = previousValues[i] / 10;
                int r = previousValues[i] % 10;
                // Stat i uses sprites 49 + 2i and 50 + 2i; for example, stat 3 uses sprites 55
                // (tens) and 56 (units).
                sprites[49 + (i << 1)].setImage(3, 1, new Frame(q * 6, 0, 6, 8));
                sprites[49 + (i << 1) + 1].setImage(3, 1, new Frame(r * 6, 0, 6, 8));
            }
        }

        // Layout runs only when a player exists; without one, only the background image changed
        // above.
        if (Texts.player != null) {
            sprites[0].setPosition(0, -120);
            // Every show method slides in with mode 2, while every hide method uses mode 1.
            sprites[0].moveTo(0, 0, duration, 2);
            sprites[0].setPriority(12288);
            sprites[0].setVisible(true);

            sprites[46].setPosition(46, -69);
            sprites[46].moveTo(46, 51, duration, 2);
            sprites[46].setPriority(12285);

            int nameLen = Texts.player.getName().length();
            // The name is centred near x 43 at 10 pixels per character but laid out with a
            // 13-pixel step; four characters start at 43 - 20 = 23, giving x 23, 36, 49 and 62.
            int nameOff = nameLen * 10;
            for (int i = 0; i < nameLen; i++) {
                sprites[i + 76].setPosition(43 - nameOff / 2 + i * 13, -68);
                sprites[i + 76].moveTo(43 - nameOff / 2 + i * 13, 52, duration, 2);
                sprites[i + 76].setPriority(12286);
                sprites[i + 76].setVisible(true);
            }
            for (int i = 0; i < 4; i++) {
                sprites[i + 82].setPosition(28, -115);
                // All four digits start stacked at x 28 and fan out to 28, 35, 42 and 49 as they
                // slide down.
                sprites[i + 82].moveTo(28 + (i * 7), 5, duration, 2);
                sprites[i + 82].setPriority(12285);
                sprites[i + 82].setVisible(true);
            }
            sprites[86].setPosition(56, -115);
            sprites[86].moveTo(56, 5, duration, 2);
            sprites[86].setPriority(12285);
            sprites[86].setVisible(true);

            // Both level digits are hidden first, then only the needed ones are shown again:
            // sprite 81 alone below 10, and sprites 81 and 80 from 10 up.
            sprites[80].setVisible(false);
            sprites[81].setVisible(false);
            int lvl = Texts.player.attributes[18];
            int totalW = (lvl >= 10) ? 2 : 1;
            int adjW = (lvl >= 10) ? 12 : 6;
            for (int i = 0; i < totalW; i++) {
                // A single digit for level 7 ends at x 49; level 12 puts the units digit at x 52
                // and the tens digit 7 pixels left, at 45.
                sprites[81 - i].setPosition(48 + adjW / 2 - i * 7, -53);
                sprites[81 - i].moveTo(46 + adjW / 2 - i * 7, 67, duration, 2);
                sprites[81 - i].setPriority(12287);
                sprites[81 - i].setVisible(true);
            }

            for (int i = 0; i < 6; i++) {
                // Bars slide from wherever init or hideScoreBoard left them, since they get no
                // setPosition here.
                bars[i].moveTo(barPositions[i].x, barPositions[i].y, duration, 2);
                bars[i].setPriority(12287);
                bars[i].setVisible(true);

                sprites[49 + (i << 1)].setPosition(statDigitPositions[i].x, statDigitPositions[i].y - 120);
                sprites[49 + (i << 1)].moveTo(statDigitPositions[i].x, statDigitPositions[i].y, duration, 2);
                sprites[49 + (i << 1)].setPriority(12286);
                sprites[49 + (i << 1)].setVisible(true);

                // The units digit sits 7 pixels right of the tens digit, one 6-pixel glyph plus a
                // pixel of gap.
                sprites[49 + (i << 1) + 1].setPosition(statDigitPositions[i].x + 7, statDigitPositions[i].y - 120);
                sprites[49 + (i << 1) + 1].moveTo(statDigitPositions[i].x + 7, statDigitPositions[i].y, duration, 2);
                sprites[49 + (i << 1) + 1].setPriority(12286);
                sprites[49 + (i << 1) + 1].setVisible(true);
            }
        }
    }

    public final void showMainPanelDefault() {
        // Only hides the score board, with a duration of 3.
        hideScoreBoard(3);
    }

    public final void hideScoreBoard(int duration) {
        // Hiding a board that is not shown snaps instead of animating.
        if ((dirtyFlags & 2) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~2;

        for (int i = 0; i < 25; i++) {
            // Each sprite moves 120 up from its current position rather than to a fixed target,
            // which is why showScoreBoard resets absolute start positions with setPosition before
            // sliding in.
            Point p = sprites[slotIndices[i]].getPosition();
            sprites[slotIndices[i]].moveTo(p.x, p.y - 120, duration, 1);
        }
        for (int i = 0; i < 6; i++) {
            Point p = bars[i].getPosition();
            bars[i].moveTo(p.x, p.y - 120, duration, 1);
            // Bars become invisible at once while they move, whereas the sprites stay visible
            // during the slide.
            bars[i].setVisible(false);
        }
    }

    public final void showMainPanel(int duration) {
        // Variant 0 puts the panel at base y 64.
        showModePanel(duration, 0);
    }

    public final void showModePanel(int duration, int variant) {
        if ((dirtyFlags & 4) != 0) {
            duration = 0;
        }
        dirtyFlags |= 4;

        // The lookup may return null; the panel then uses type index 0, which is an empty icon,
        // and level 0.
        Cell cell = Texts.map.getCellAt(Texts.location);
        int typeIdx = cell != null ? cell.attributes[7] : 0;

        sprites[1].setImage(2, 1, modeIconRects[typeIdx]);
        sprites[2].setImage(2, 1, new Frame(140, 40, 20, 20));
        // Sprite 3 is a plain 1x11 rectangle with its origin at the bottom edge; update blinks it
        // while the panel is shown.
        sprites[3].setSize(1, 11);
        sprites[3].setOrigin(0, 11);
        sprites[3].setColor(255 << 16);

        int lvl = 0;
        if (cell != null) {
            lvl = cell.attributes[9];
        }
        // A negative level adds a sign region in sprite 4 and shows the absolute value in two
        // digits, so -15 shows the sign, 1 and 5.
        if (lvl < 0) {
            sprites[4].setImage(147, 1, new Frame(81, 0, 7, 10));
        } else {
            sprites[4].setImage(-1);
        }
        int absLvl = Math.abs(lvl);
        sprites[5].setImage(147, 1, new Frame((absLvl / 10) << 3, 0, 8, 10));
        sprites[6].setImage(147, 1, new Frame((absLvl % 10) << 3, 0, 8, 10));

        // Variant 0 gives base y 64 and variant 1 gives 4; any other value throws
        // ArrayIndexOutOfBoundsException.
        int baseY = (new int[]{64, 4})[variant];
        sprites[1].setPosition(196, baseY - 120);
        sprites[1].moveTo(196, baseY, duration, 2);
        sprites[1].setPriority(17664);
        sprites[1].setVisible(true);

        sprites[2].setPosition(216, baseY - 120);
        sprites[2].moveTo(216, baseY, duration, 2);
        sprites[2].setPriority(17664);
        sprites[2].setVisible(true);

        // The rectangle sits 14 pixels below the icons' base, and the sign and digits sit 22
        // pixels below it.
        sprites[3].setPosition(225, baseY + 14 - 120);
        sprites[3].moveTo(225, baseY + 14, duration, 2);
        sprites[3].setPriority(17663);
        sprites[3].setVisible(true);

        sprites[4].setPosition(210, baseY + 22 - 120);
        sprites[4].moveTo(210, baseY + 22, duration, 2);
        sprites[4].setPriority(17663);
        sprites[4].setVisible(true);

        sprites[5].setPosition(218, baseY + 22 - 120);
        sprites[5].moveTo(218, baseY + 22, duration, 2);
        sprites[5].setPriority(17663);
        sprites[5].setVisible(true);

        sprites[6].setPosition(226, baseY + 22 - 120);
        sprites[6].moveTo(226, baseY + 22, duration, 2);
        sprites[6].setPriority(17663);
        sprites[6].setVisible(true);
    }

    public final void hideModePanel(int duration) {
        if ((dirtyFlags & 4) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~4;

        // These fixed targets match the start positions of variant 0 (64 - 120 = -56, with the
        // same +14 and +22 offsets), not those of variant 1.
        sprites[1].moveTo(196, -56, duration, 1);
        sprites[2].moveTo(216, -56, duration, 1);
        sprites[3].moveTo(225, -42, duration, 1);
        sprites[4].moveTo(210, -34, duration, 1);
        sprites[5].moveTo(218, -34, duration, 1);
        sprites[6].moveTo(226, -34, duration, 1);
    }

    public final void showCounters(int duration) {
        if ((dirtyFlags & 8) != 0) {
            duration = 0;
        }
        dirtyFlags |= 8;

        sprites[61].setImage(2, 1, new Frame(120, 0, 20, 20));
        // The count is split into three digits from the hundreds down, so 57 gives 0, 5, 7; a
        // negative count leaves the digit sprites with their previous regions.
        int left = Texts.leftCount;
        if (left >= 0) {
            int scale = 100;
            for (int i = 0; i < 3; i++) {
                int digit = left / scale;
                left -= digit * scale;
                sprites[i + 62].setImage(147, 1, new Frame(digit << 3, 0, 8, 10));
                scale /= 10;
            }
        }

        sprites[65].setImage(2, 1, new Frame(20, 0, 20, 20));
        int right = Texts.rightCount;
        if (right >= 0) {
            int scale = 100;
            for (int i = 0; i < 3; i++) {
                int digit = right / scale;
                right -= digit * scale;
                sprites[i + 66].setImage(147, 1, new Frame(digit << 3, 0, 8, 10));
                scale /= 10;
            }
        }

        // Icons slide from -26 to 44 and digits from -20 to 50, both 70 pixels; digits are placed
        // 9 pixels apart.
        sprites[61].setPosition(30, -26);
        sprites[61].moveTo(30, 44, duration, 2);
        sprites[61].setPriority(17664);
        sprites[61].setVisible(true);

        sprites[62].setPosition(52, -20);
        sprites[62].moveTo(52, 50, duration, 2);
        sprites[62].setPriority(17664);
        sprites[62].setVisible(true);

        sprites[63].setPosition(61, -20);
        sprites[63].moveTo(61, 50, duration, 2);
        sprites[63].setPriority(17664);
        sprites[63].setVisible(true);

        sprites[64].setPosition(70, -20);
        sprites[64].moveTo(70, 50, duration, 2);
        sprites[64].setPriority(17664);
        sprites[64].setVisible(true);

        sprites[65].setPosition(91, -26);
        sprites[65].moveTo(91, 44, duration, 2);
        sprites[65].setPriority(17664);
        sprites[65].setVisible(true);

        sprites[66].setPosition(112, -20);
        sprites[66].moveTo(112, 50, duration, 2);
        sprites[66].setPriority(17664);
        sprites[66].setVisible(true);

        sprites[67].setPosition(121, -20);
        sprites[67].moveTo(121, 50, duration, 2);
        sprites[67].setPriority(17664);
        sprites[67].setVisible(true);

        sprites[68].setPosition(130, -20);
        sprites[68].moveTo(130, 50, duration, 2);
        sprites[68].setPriority(17664);
        sprites[68].setVisible(true);
    }

    public final void hideCounters(int duration) {
        if ((dirtyFlags & 8) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~8;

        // Targets are the start positions used by showCounters.
        sprites[61].moveTo(30, -26, duration, 1);
        sprites[62].moveTo(52, -20, duration, 1);
        sprites[63].moveTo(61, -20, duration, 1);
        sprites[64].moveTo(70, -20, duration, 1);
        sprites[65].moveTo(91, -26, duration, 1);
        sprites[66].moveTo(112, -20, duration, 1);
        sprites[67].moveTo(121, -20, duration, 1);
        sprites[68].moveTo(130, -20, duration, 1);
    }

    public final void showNeighborhood(int duration) {
        if ((dirtyFlags & 16) != 0) {
            duration = 0;
        }
        dirtyFlags |= 16;

        // Cells are read row by row around the current location: i gives column i % 3 and row i /
        // 3, so i = 4 is the location itself.
        for (int i = 0; i < 9; i++) {
            int col = i % 3;
            int row = i / 3;
            int tile = 7;
            int nx = Texts.location.x - 1 + col;
            int ny = Texts.location.y - 1 + row;
            // Wrap around the edges of the 9x10 map
            if (nx < 0) nx = 8;
            if (nx >= 9) nx = 0;
            if (ny < 0) ny = 9;
            if (ny >= 10) ny = 0;

            // A missing cell keeps tile 7 and gets no marker.
            Cell cell = Texts.map.getCell(nx, ny);
            if (cell != null) {
                tile = cell.getType();
            }
            sprites[i + 27].setImage(7, 1, cellTileRects[tile]);

            // Later tests override earlier ones, so attributes[10] beats attributes[7], a positive
            // count beats both and getAmount(0) wins over everything; for example, c1 = 2, c2 = 1
            // and count 0 give marker 7.
            int marker = -1;
            if (cell != null) {
                int c1 = cell.attributes[7];
                int c2 = cell.attributes[10];
                if (c1 == 1) marker = 3;
                if (c1 == 2) marker = 4;
                if (c1 == 3) marker = 5;
                if (c2 == 2) marker = 6;
                if (c2 == 1) marker = 7;
                if (c2 == 3) marker = 8;
                if (c2 == 5) marker = 9;
                if (c2 == 4) marker = 10;
                if (c2 == 7 || c2 == 6) marker = 2;
                if (cell.getCount() > 0) marker = 1;
                if (cell.getAmount(0) > 0) marker = 0;
            }
            if (marker != -1) {
                sprites[i + 37].setImage(2, 1, markerRects[marker]);
                sprites[i + 37].setVisible(true);
            } else {
                sprites[i + 37].setImage(-1);
                sprites[i + 37].setVisible(false);
            }
        }

        for (int i = 0; i < 9; i++) {
            int col = i % 3;
            int row = i / 3;
            // Tiles sit 27 pixels apart across and 19 down from (154, 5), markers are offset by
            // (+3, -1), and both start 90 pixels higher.
            sprites[i + 27].setPosition(154 + col * 27, 5 + row * 19 - 90);
            sprites[i + 27].moveTo(154 + col * 27, 5 + row * 19, duration, 2);
            sprites[i + 27].setPriority(17664);
            sprites[i + 27].setVisible(true);

            sprites[i + 37].setPosition(157 + col * 27, 4 + row * 19 - 90);
            sprites[i + 37].moveTo(157 + col * 27, 4 + row * 19, duration, 2);
            sprites[i + 37].setPriority(17663);
            sprites[i + 37].setVisible(true);
        }

        // Sprite 36 is an 82x58 backdrop placed just behind the grid, spanning x 153 to 235, and
        // it slides the same 90 pixels.
        sprites[36].setSize(82, 58);
        sprites[36].setColor(0);
        sprites[36].setPosition(153, -86);
        sprites[36].moveTo(153, 4, duration, 2);
        sprites[36].setPriority(17665);
        sprites[36].setVisible(true);
    }

    public final void hideNeighborhood(int duration) {
        if ((dirtyFlags & 16) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~16;

        for (int i = 0; i < 9; i++) {
            int col = i % 3;
            int row = i / 3;
            // Targets match the start positions used by showNeighborhood.
            sprites[i + 27].moveTo(154 + col * 27, 5 + row * 19 - 90, duration, 1);
            sprites[i + 37].moveTo(157 + col * 27, 4 + row * 19 - 90, duration, 1);
        }
        sprites[36].moveTo(153, -86, duration, 1);
    }

    public final void showGradePanel(int duration) {
        if ((dirtyFlags & 32) != 0) {
            duration = 0;
        }
        dirtyFlags |= 32;

        sprites[69].setImage(levelSpriteIds[Texts.level]);
        // Levels 2, 4 and 6 add image 16 in sprite 70; other levels clear it.
        if (Texts.level == 2 || Texts.level == 4 || Texts.level == 6) {
            sprites[70].setImage(16);
        } else {
            sprites[70].setImage(-1);
        }

        // The score is split into three digits from the hundreds down and must be 0 to 999 so that
        // each digit stays inside scoreDigitRects.
        int score = Texts.score;
        int scale = 100;
        for (int i = 0; i < 3; i++) {
            int digit = score / scale;
            score -= digit * scale;
            sprites[i + 72].setImage(17, 8, scoreDigitRects[digit]);
            scale /= 10;
        }

        sprites[75].setImage(17, 2, new Frame(114, 0, 27, 16));
        sprites[71].setImage(18, 8, gradeRects[Texts.grade]);

        sprites[69].setPosition(4, -56);
        sprites[69].moveTo(4, 4, duration, 2);
        sprites[69].setPriority(17408);
        sprites[69].setVisible(true);

        sprites[70].setPosition(74, -56);
        sprites[70].moveTo(74, 4, duration, 2);
        sprites[70].setPriority(17408);
        sprites[70].setVisible(true);

        for (int i = 0; i < 3; i++) {
            // Digits start at 60 + 10i and end 10 pixels further right, at 70, 80 and 90; sprite
            // 75 likewise moves from x 86 to 96.
            sprites[i + 72].setPosition(60 + i * 10, -20);
            sprites[i + 72].moveTo(60 + i * 10 + 10, 40, duration, 2);
            sprites[i + 72].setPriority(17408);
            sprites[i + 72].setVisible(true);
        }

        sprites[75].setPosition(86, -20);
        sprites[75].moveTo(96, 41, duration, 2);
        sprites[75].setPriority(17408);
        sprites[75].setVisible(true);

        sprites[71].setPosition(128, -18);
        sprites[71].moveTo(128, 42, duration, 2);
        sprites[71].setPriority(17408);
        sprites[71].setVisible(true);
    }

    public final void hideGradePanel(int duration) {
        if ((dirtyFlags & 32) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~32;

        // Targets are close to showGradePanel's start positions, so digits slide back 10 pixels to
        // the left as they rise.
        sprites[69].moveTo(4, -56, duration, 1);
        sprites[70].moveTo(74, -56, duration, 1);
        for (int i = 0; i < 3; i++) {
            sprites[i + 72].moveTo(60 + i * 10, -20, duration, 1);
        }
        sprites[75].moveTo(86, -19, duration, 1);
        sprites[71].moveTo(128, -18, duration, 1);
    }

    public final void showRank(int duration) {
        showRankTable(duration, 0);
    }

    public final void showRankTable(int duration, int variant) {
        if ((dirtyFlags & 64) != 0) {
            duration = 0;
        }
        dirtyFlags |= 64;

        // Sprites 7 through 21 are cleared before refilling, so rows that a cell type does not use
        // stay blank.
        for (int i = 0; i < 5; i++) {
            sprites[7 + i * 3].setImage(-1);
            sprites[7 + i * 3 + 1].setImage(-1);
            sprites[7 + i * 3 + 2].setImage(-1);
        }

        // The first four entries serve cell types 0–4 and 8, and the last three serve types 5–7.
        int[] pieceOrder = {4, 3, 2, 1, 6, 5, 7};
        // A cell must exist at the current location, since its type is read without a null check.
        Cell cell = Texts.map.getCellAt(Texts.location);
        int type = cell.getType();

        // Types not listed leave every row cleared but still draw the total and the layout.
        switch (type) {
        case 0: case 1: case 2: case 3: case 4: case 8:
            for (int i = 0; i < 4; i++) {
                int pi = pieceOrder[i];
                // Row i uses four sprites starting at 7 + 4i: an icon, then the hundreds, tens and
                // units digits, so an amount of 105 shows 1, 0 and 5.
                sprites[7 + (i << 2)].setImage(2, 1, pieceIconRects[pi]);
                int amount = cell.getAmount(pi);
                sprites[7 + (i << 2) + 1].setImage(147, 1, new Frame((amount / 100) << 3, 0, 8, 10));
                sprites[7 + (i << 2) + 2].setImage(147, 1, new Frame((amount / 10 % 10) << 3, 0, 8, 10));
                sprites[7 + (i << 2) + 3].setImage(147, 1, new Frame((amount % 10) << 3, 0, 8, 10));
            }
            sprites[23].setImage(2, 1, new Frame(0, 60, 20, 20));
            break;
        case 5: case 6: case 7:
            for (int i = 0; i < 3; i++) {
                int pi = pieceOrder[i + 4];
                sprites[7 + (i << 2)].setImage(2, 1, pieceIconRects[pi]);
                int amount = cell.getAmount(pi);
                sprites[7 + (i << 2) + 1].setImage(147, 1, new Frame((amount / 100) << 3, 0, 8, 10));
                sprites[7 + (i << 2) + 2].setImage(147, 1, new Frame((amount / 10 % 10) << 3, 0, 8, 10));
                sprites[7 + (i << 2) + 3].setImage(147, 1, new Frame((amount % 10) << 3, 0, 8, 10));
            }
            // Only three rows are filled here, so the fourth row's sprites 19–22 are cleared.
            for (int i = 0; i < 4; i++) {
                sprites[i + 19].setImage(-1);
            }
            sprites[23].setImage(2, 1, new Frame(80, 60, 20, 20));
            break;
        }

        // attributes[18] is drawn as three digits in sprites 24–26.
        int total = cell.attributes[18];
        sprites[24].setImage(147, 1, new Frame((total / 100) << 3, 0, 8, 10));
        sprites[25].setImage(147, 1, new Frame((total / 10 % 10) << 3, 0, 8, 10));
        sprites[26].setImage(147, 1, new Frame((total % 10) << 3, 0, 8, 10));

        // Variant 0 gives base y 266 and variant 1 gives 236; rows are 48 pixels apart and rise
        // from below, icons by 90 pixels and digits from 98 to 8 below the base.
        int baseY = (new int[]{266, 236})[variant];
        for (int i = 0; i < 5; i++) {
            sprites[7 + (i << 2)].setPosition(4 + i * 48 - 4, baseY + 90);
            sprites[7 + (i << 2)].moveTo(4 + i * 48 - 4, baseY, duration, 2);
            sprites[7 + (i << 2)].setPriority(17664);
            sprites[7 + (i << 2)].setVisible(true);

            sprites[7 + (i << 2) + 1].setPosition(4 + i * 48 + 14, baseY + 98);
            sprites[7 + (i << 2) + 1].moveTo(4 + i * 48 + 14, baseY + 8, duration, 2);
            sprites[7 + (i << 2) + 1].setPriority(17664);
            sprites[7 + (i << 2) + 1].setVisible(true);

            sprites[7 + (i << 2) + 2].setPosition(4 + i * 48 + 22, baseY + 98);
            sprites[7 + (i << 2) + 2].moveTo(4 + i * 48 + 22, baseY + 8, duration, 2);
            sprites[7 + (i << 2) + 2].setPriority(17664);
            sprites[7 + (i << 2) + 2].setVisible(true);

            sprites[7 + (i << 2) + 3].setPosition(4 + i * 48 + 30, baseY + 98);
            sprites[7 + (i << 2) + 3].moveTo(4 + i * 48 + 30, baseY + 8, duration, 2);
            sprites[7 + (i << 2) + 3].setPriority(17664);
            sprites[7 + (i << 2) + 3].setVisible(true);
        }

        sprites[24].setVisible(true);
    }

    public final void hideRank(int duration) {
        hideRankTable(duration, 0);
    }

    public final void hideRankTable(int duration, int variant) {
        if ((dirtyFlags & 64) == 0) {
            duration = 0;
        }
        dirtyFlags &= ~64;

        // Must be given the same variant that was used to show the table, so the sprites return to
        // the matching start positions.
        int baseY = (new int[]{266, 236})[variant];
        for (int i = 0; i < 5; i++) {
            sprites[7 + (i << 2)].moveTo(4 + i * 48 - 4, baseY + 90, duration, 1);
            sprites[7 + (i << 2) + 1].moveTo(4 + i * 48 + 14, baseY + 98, duration, 1);
            sprites[7 + (i << 2) + 2].moveTo(4 + i * 48 + 22, baseY + 98, duration, 1);
            sprites[7 + (i << 2) + 3].moveTo(4 + i * 48 + 30, baseY + 98, duration, 1);
        }
    }
}
