import java.util.Vector;

/**
 * Every Unit by its registry id, and the four slots the rucksack sets.
 */
final class UnitRegistry {

    public static int slotOne;
    public static int slotTwo;
    public static int slotThree;
    public static int slotFour;
    private static Vector groups = new Vector();

    /**
     * Registers group and returns its id.
     */
    static int add(SpriteGroup group) {
        groups.addElement(group);
        return groups.size() - 1;
    }

    public static SpriteGroup get(int id) {
        return (SpriteGroup) groups.elementAt(id);
    }
}
