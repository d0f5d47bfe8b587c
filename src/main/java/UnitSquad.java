/**
 * Groups up to 8 units by id, keeping its state in the inherited data array. layoutUnits places
 * the units around a shared base by count. startMove plus repeated update calls tween the group,
 * and setPosition moves every unit. Each change of position, level or visibility refreshes a
 * progress bar and a digit counter hung below the group's bottom-right corner. init must run first
 * and release last, since they create and free those sprites.
 */
final class UnitSquad extends SpriteGroup {

    /**
     * Tween endpoints. moveStep counts update calls up to moveSteps, and moveDone stops the tween.
     */
    private Point startPos;

    private Point endPos;
    private int moveSteps;
    private int moveStep;

    private int easing;
    private boolean moveDone;
    /**
     * Read by updateBar and updateCounter: the bar and counter are visible only when this is true
     * and data[4] is 0.
     */
    private boolean hidden;
    private Sprite[] sprites;
    private ProgressBar bar;

    // data[10] holds the unit count, data[11..18] the unit ids
    public UnitSquad() {
        // Slots used: 4 the level, 5 and 6 the position, 7 and 8 the corner offset, 9 the layout
        // extent, 10 the count, and 11 to 18 the ids.
        dataLength = 19;
        data = new int[19];
        data[0] = 3;
    }

    /**
     * Creates the points, four counter sprites and the bar, and marks all 8 id slots empty with
     * -1.
     */
    public final void init() {
        moveDone = true;
        hidden = true;

        startPos = new Point(0, 0);
        endPos = new Point(0, 0);

        sprites = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            sprites[i] = Engine.addSprite(new Sprite());
            sprites[i].addFlags(1073741824);
        }

        bar = (ProgressBar) Engine.addSprite(new ProgressBar(0));
        bar.addFlags(1073741824);
        bar.setVisible(false);

        data[10] = 0;
        for (int i = 0; i < 8; i++) {
            data[i + 11] = -1;
        }

    }

    public final void release() {
        // Frees only the bar and counter sprites; the units are not touched.
        bar.free();
        for (int i = 0; i < 4; i++) {
            sprites[i].free();
        }

        sprites = null;
        startPos = null;
        endPos = null;
    }

    public final void update() {
        if (moveDone) {
            return;
        }
        if (++moveStep < moveSteps) {
            // fixed-point interpolation between startPos and endPos
            int i = Engine.ease(moveSteps, moveStep, easing);
            // Engine.ease returns the fraction done in 1/256 units. From x 10 to 74 with i at 64:
            // (2560 + 64*64) >> 8 = 26.
            setPosition((startPos.x << 8) + (endPos.x - startPos.x) * i >> 8, (startPos.y << 8) + (endPos.y - startPos.y) * i >> 8);
            return;
        } else {
            setPosition(endPos.x, endPos.y);
            moveDone = true;
            return;
        }
    }

    /**
     * Sets every unit's base to the new position, then redraws the bar and counter there.
     */
    public final void setPosition(int x, int y) {
        data[5] = x;
        data[6] = y;
        for (int i = 0; i < data[10]; i++) {
            getUnit(i).setBasePosition(x, y);
        }

        updateBar();
        updateCounter();
    }

    public final Point getPosition() {
        return new Point(data[5], data[6]);
    }

    /**
     * Position plus the data[7], data[8] offsets; the bar and counter hang below this point.
     */
    public final Point getBottomRight() {
        return new Point(data[7] + data[5], data[8] + data[6]);
    }

    /**
     * Always runs over eight update calls: seven interpolated positions, then the exact target on
     * the eighth.
     */
    public final void startMove(int targetX, int targetY, int steps, int easing) {
        startPos.x = data[5];
        startPos.y = data[6];
        endPos.x = targetX;
        endPos.y = targetY;
        moveSteps = 8;
        moveStep = 0;
        this.easing = easing;
        moveDone = false;
    }

    public final void finishMove() {
        setPosition(endPos.x, endPos.y);
        moveDone = true;
    }

    public final void setLevel(int level) {
        data[4] = level;
        for (int i = 0; i < data[10]; i++) {
            getUnit(i).setLevel(level);
        }

        updateBar();
        updateCounter();
    }

    /**
     * Stores the unit's data[1] as its id in the next free slot and lays the group out again.
     * Returns false once all 8 slots are used.
     */
    public final boolean addUnit(Unit unit) {
        int count;
        if ((count = data[10]) < 8) {
            data[count + 11] = unit.data[1];
            data[10] = count + 1;
            layoutUnits();
            return true;
        } else {
            return false;
        }
    }

    /**
     * First marks units whose data[14] is 0 with -1, then pulls each later id forward into each
     * gap. Ids [a,-1,-1,d] with count 4 become [a,d,-1,-1], and the count drops by 2 to 2.
     */
    public final void removeDead() {
        int removed = 0;
        for (int i = 0; i < data[10]; i++) {
            if (getUnit(i).data[14] == 0) {
                data[i + 11] = -1;
                removed++;
            }
        }

        if (removed > 0) {
            for (int i = 0; i < data[10] - 1; i++) {
                if (data[i + 11] == -1) {
                    for (int j = i + 1; j < data[10]; j++) {
                        if (data[j + 11] != -1) {
                            data[i + 11] = data[j + 11];
                            data[j + 11] = -1;
                            break;
                        }
                    }

                }
            }

            data[10] = data[10] - removed;
        }
        layoutUnits();
    }

    /**
     * index must be below data[10], since the slots above hold -1.
     */
    public final Unit getUnit(int index) {
        return (Unit) UnitRegistry.get(data[index + 11]);
    }

    public final int getTotalHp() {
        int total = 0;
        for (int i = 0; i < data[10]; i++) {
            total += getUnit(i).data[14];
        }

        return total;
    }

    /**
     * Every unit gets the same base (position plus corner offset), and only the offsets differ by
     * count. data[9] records how far the layout reaches.
     */
    private void layoutUnits() {
        if (data[10] > 0) {
            Size size = getUnit(0).getSize();
            Point offset = new Point(data[7], data[8]);
            Point pos = getPosition();
            int count = data[10];
            for (int i = 0; i < count; i++) {
                getUnit(i).setBasePosition(offset.x + pos.x, offset.y + pos.y);
            }

            switch (count) {
            case 1:
                getUnit(0).setOffset(0, 0);
                data[9] = getUnit(0).getExtent();
                break;

            case 2:
                // Two units: the first sits half a width right and 8 up, the second half a width
                // left.
                getUnit(0).setOffset(size.width / 2, -8);
                getUnit(1).setOffset(-size.width / 2, 0);
                data[9] = getUnit(0).getExtent() + size.width / 2;
                break;

            default:
                // three or more units are placed on an ellipse
                int radiusX = (size.width * 160) >> 8;
                // Both radii are 160/256 of the unit size, so a 40x32 unit gives 25 and 20.
                int radiusY = (size.height * 160) >> 8;
                for (int i = 0; i < count; i++) {
                    // angle steps by 360/count: four units get 0, 90, 180 and 270.
                    int angle = (92160 / count * i) >> 8;
                    // The cos and sin results are used as 1/256 fractions. 92160 is 360*256, so
                    // three units get angles 0, 120 and 240.
                    getUnit(i).setOffset((Engine.cos(angle) * radiusX) >> 8, (Engine.sin(angle) * radiusY) >> 8);
                }

                data[9] = getUnit(0).getExtent() + radiusX;
                break;
            }
        }
    }

    /**
     * The bar and counter follow the hidden flag, so they are refreshed after the units change.
     */
    public final void hide() {
        hidden = true;
        for (int i = 0; i < data[10]; i++) {
            getUnit(i).hide();
        }

        updateBar();
        updateCounter();
    }

    public final void show() {
        hidden = false;
        for (int i = 0; i < data[10]; i++) {
            getUnit(i).show();
        }

        updateBar();
        updateCounter();
    }

    /**
     * Bar max is the sum of each unit's data[13] and its value the sum of data[14]. The bar sits 4
     * below the bottom-right corner.
     */
    private void updateBar() {
        Point bottomRight = getBottomRight();
        bar.setPosition(bottomRight.x, bottomRight.y + 4);
        int maxTotal = 0;
        for (int i = 0; i < data[10]; i++) {
            maxTotal += getUnit(i).data[13];
        }
        bar.setMax(maxTotal);

        bar.setValue(getTotalHp());
        bar.setPriority(20480);
        bar.setVisible(data[4] == 0 ? hidden : false);
    }

    /**
     * Splits the summed counts into up to 3 digits from sheet 147, each 8 pixels wide. For 42
     * there are two digits, 4 at frame x 32 and 2 at x 16. They are drawn at bx-3 and bx+5 with
     * the icon at bx-14, where bx is the corner x.
     */
    private void updateCounter() {
        int count = 0;
        for (int i = 0; i < data[10]; i++) {
            count += getUnit(i).getCount();
        }

        int digits = 1;
        int divisor = 1;
        if (count >= 100) {
            digits = 3;
            divisor = 100;
        } else if (count >= 10) {
            digits = 2;
            divisor = 10;
        }
        Point bottomRight = getBottomRight();
        // All digit sprites are hidden first, so a shorter number leaves no stale digits.
        for (int i = 0; i < 3; i++) {
            sprites[i + 1].setVisible(false);
        }

        for (int i = 0; i < digits; i++) {
            int curDigit = count / divisor;
            count -= curDigit * divisor;
            sprites[i + 1].setImage(147, 1, new Frame(curDigit << 3, 0, 8, 10));
            sprites[i + 1].setPosition((bottomRight.x - (digits << 3) / 2 + (i << 3)) + 5, bottomRight.y + 8);
            sprites[i + 1].setPriority(20480);
            sprites[i + 1].setVisible(data[4] == 0 ? hidden : false);
            divisor /= 10;
        }

        sprites[0].setImage(147, 1, new Frame(88, 0, 11, 10));
        sprites[0].setPosition((bottomRight.x - (digits << 3) / 2) - 6, bottomRight.y + 8);
        sprites[0].setPriority(20480);
        sprites[0].setVisible(data[4] == 0 ? hidden : false);
    }
}
