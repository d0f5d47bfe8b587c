/**
 * One cell of the Stage map. attributes[0] is its type, [1] its count, [7] its mode (0 to 3),
 * [9] its level, [10] its marker kind, [18] its total and [19..26] its amounts 0 to 7.
 */
final class Cell {

    public int[] attributes;

    public Cell(int[] attributes) {
        this.attributes = attributes;
    }

    public final int getType() {
        return attributes[0];
    }

    public final int getCount() {
        return attributes[1];
    }

    public final int getAmount(int index) {
        return attributes[19 + index];
    }
}
