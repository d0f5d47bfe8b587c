import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The shared game state. GameLoader fills it from the state file and reads the settings back;
 * strings is the strings table, which release drops and Engine.getText reads again.
 */
final class Texts {

    public static InputScreen input;
    public static ActorEffect overlay;
    public static CanvasRepainter repainter;
    public static Player player;
    public static Stage map;
    public static Point location;
    public static int[] stats;
    public static int money;
    /**
     * Ticks played; advances 15 per second.
     */
    public static int playTime;
    /**
     * Entries of 20 chars each, count of them in use.
     */
    public static char[] items;
    public static int count;
    public static int[] highScores;
    public static String[] lines;
    /**
     * Bit 0x10 set means the sound is off.
     */
    public static int flags;
    public static int level;
    public static int score;
    public static int grade;
    public static int leftCount;
    public static int rightCount;
    static String[] strings;

    public static void release() {
        strings = null;
    }

    /**
     * Stores the settings (flags) in the record store the loader reads at start.
     */
    public static void setAction(int action) {
        try {
            RecordStore store = RecordStore.openRecordStore(GameLoader.SETTINGS, true);
            byte[] record = String.valueOf(flags).getBytes();
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
}
