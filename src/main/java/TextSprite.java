import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite that draws text in Engine.font. The text breaks at each '▽' and, once a box size is
 * set, wraps to as many characters as the box width holds at charWidth each; the box height
 * decides how many lines show from setFirstLine on.
 */
final class TextSprite extends Sprite {

    private String text;
    private int charWidth;
    private int lineHeight;
    private Size box;
    private int firstLine;
    private Vector lines;

    public TextSprite() {
        text = "";
        charWidth = 12;
        lineHeight = 14;
        lines = new Vector();
    }

    public final void setText(String text) {
        this.text = text;
        firstLine = 0;
        wrap();
    }

    public final void setText(int id) {
        setText(Engine.getText(id));
    }

    public final void setTextMetrics(int charWidth, int lineHeight) {
        this.charWidth = charWidth;
        this.lineHeight = lineHeight;
        wrap();
    }

    public final void setBoxSize(Size box) {
        this.box = box;
        wrap();
    }

    public final void setFirstLine(int line) {
        firstLine = line;
    }

    public final int getLineCount() {
        return lines.size();
    }

    private void wrap() {
        lines.removeAllElements();
        int perLine = box == null ? Integer.MAX_VALUE : Math.max(1, box.width / charWidth);
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u25bd') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i - start == perLine) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
    }

    public final void paint(Graphics g) {
        Point at = screenPosition();
        g.setFont(Engine.font);
        g.setColor(color);
        for (int i = firstLine; i < lines.size(); i++) {
            int y = (i - firstLine) * lineHeight;
            if (box != null && y >= box.height) {
                break;
            }
            g.drawString((String) lines.elementAt(i), at.x, at.y + y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
