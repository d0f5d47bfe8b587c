final class StringUtil {

    /**
     * Shows the rucksack button in the in-game menu.
     */
    public static boolean DEBUG_MODE = false;

    /**
     * The characters of the glyph sheet (image slot 164) in the order of its cells, 20 to a row;
     * a character not on the sheet gets the blank cell after the last one.
     */
    private static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ\u7537\u5973\u733f\u738b\u5c0f\u82b1";

    public static int glyphIndex(char c) {
        int index = GLYPHS.indexOf(c);
        return index < 0 ? GLYPHS.length() : index;
    }

    /**
     * Pads value on the left to width characters with zeros or spaces; fullWidth turns the digits
     * and spaces into their full-width forms, so 42 with width 4 and zeros gives "００４２".
     */
    public static String format(int value, int width, boolean zeros, boolean fullWidth) {
        StringBuffer text = new StringBuffer(String.valueOf(value));
        while (text.length() < width) {
            text.insert(0, zeros ? '0' : ' ');
        }
        if (fullWidth) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9') {
                    text.setCharAt(i, (char) (c - '0' + '\uff10'));
                } else if (c == ' ') {
                    text.setCharAt(i, '\u3000');
                }
            }
        }
        return text.toString();
    }
}
