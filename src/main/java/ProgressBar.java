/*
 * Draws a bar filled in proportion to value over max, in one of two fixed pixel styles. The
 * position is pos plus the engine screen offset, plus the engine translation when flag 0x40000000
 * is set.
 */
import javax.microedition.lcdui.Graphics;

final class ProgressBar extends Sprite {

    private int style;
    private int value;
    private int max;

    public ProgressBar(int style) {
        this.style = style;
        value = 0;
        max = 100;
    }

    public final void paint(Graphics g) {
        Point screenOffset = Engine.getScreenOffset();
        Point translate = Engine.getTranslation();
        int tx;
        int ty;
        if ((flags & 1073741824) != 0) {
            tx = translate.x;
            ty = translate.y;
        } else {
            tx = 0;
            ty = 0;
        }
        switch (style) {
        case 0:
            // Fill width is 28*value/max in 1/256 steps, since 0x1c00 is 28<<8. With max 200 and
            // value 50: 7168/200 = 35, times 50 is 1750, shifted right by 8 gives 6. Any value at
            // or above max fills all 28 pixels.
            int width = value >= max ? 28 : (0x1c00 / max * value) >> 8;
            g.setColor(0x000000);
            // Style 0 is centered on pos.x: a 30x3 black frame, a dark red track and a red fill.
            g.fillRect((screenOffset.x + tx + pos.x) - 15, screenOffset.y + ty + pos.y, 30, 3);
            g.setColor(0x400000);
            g.fillRect(((screenOffset.x + tx + pos.x) - 15) + 1, screenOffset.y + ty + pos.y + 1, 28, 1);
            g.setColor(0xff0000);
            g.fillRect(((screenOffset.x + tx + pos.x) - 15) + 1, screenOffset.y + ty + pos.y + 1, width, 1);
            break;

        case 1:
            // Style 1 starts at pos.x: a 32x5 frame with a 30-pixel track.
            int width2 = value >= max ? 30 : (0x1e00 / max * value) >> 8;
            g.setColor(0x000000);
            g.fillRect(screenOffset.x + tx + pos.x, screenOffset.y + ty + pos.y, 32, 5);
            g.setColor(0x1e1e1e);
            g.fillRect(screenOffset.x + tx + pos.x + 1, screenOffset.y + ty + pos.y + 1, 30, 3);
            g.setColor(0xcc5d5d);
            g.fillRect(screenOffset.x + tx + pos.x + 1, screenOffset.y + ty + pos.y + 1, width2, 3);
            break;
        }
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setMax(int max) {
        this.max = max;
    }
}
