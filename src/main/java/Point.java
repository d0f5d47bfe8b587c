/**
 * Mutable integer x,y pair for positions and offsets; the copy constructor and set copy the
 * values, leaving the two points independent.
 */
final class Point {

    public int x;
    public int y;

    public Point() {
        x = 0;
        y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point other) {
        x = other.x;
        y = other.y;
    }

    public final void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void set(Point other) {
        x = other.x;
        y = other.y;
    }
}
