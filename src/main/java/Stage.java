/**
 * The 9x10 map of Cells with the stage's score, counters and counts.
 */
final class Stage {

    public int[] counters;
    private Cell[] cells;
    private int score;
    private int[] counts;

    public Stage(int score, int[] counters, int[] counts) {
        this.score = score;
        this.counters = counters;
        this.counts = counts;
        cells = new Cell[90];
    }

    /**
     * Null outside the map or where no cell is set.
     */
    public final Cell getCell(int x, int y) {
        if (x < 0 || x >= 9 || y < 0 || y >= 10) {
            return null;
        }
        return cells[y * 9 + x];
    }

    public final Cell getCellAt(Point point) {
        return getCell(point.x, point.y);
    }

    final void setCell(int x, int y, Cell cell) {
        cells[y * 9 + x] = cell;
    }

    public final int getScore() {
        return score;
    }

    public final int getCount(int index) {
        return counts[index];
    }
}
