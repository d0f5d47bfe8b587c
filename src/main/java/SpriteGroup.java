/**
 * Base of the things kept in UnitRegistry: an int record, dataLength long, whose data[1] is the
 * registry id.
 */
class SpriteGroup {

    public int[] data;
    public int dataLength;
}
