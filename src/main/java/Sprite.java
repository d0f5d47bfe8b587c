import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One drawable of the Engine's pool: an image region or a colour-filled box at a position, drawn
 * by priority (lower is in front); a new sprite is visible. moveTo slides it over some ticks, attachTo carries it along
 * with a point, and setAnimation steps it through the frames of an image strip.
 */
class Sprite extends Entity {

    protected Point pos;
    int priority;
    private boolean visible;
    private int slot;
    private int anchor;
    private Frame frame;
    int color;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int scaleX;
    private int scaleY;
    private int transform;
    private Point moveFrom;
    private Point moveTo;
    private int moveSteps;
    private int moveStep;
    private int easing;
    private Point attached;
    private Point attachedAt;
    private int animation;
    private int animationTick;

    public Sprite() {
        pos = new Point();
        visible = true;
        slot = -1;
        scaleX = 256;
        scaleY = 256;
        animation = -1;
    }

    public final void setPosition(int x, int y) {
        pos.setXY(x, y);
    }

    public final Point getPosition() {
        return new Point(pos);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPriority(int z) {
        priority = z;
    }

    public final void setImage(int slot) {
        setImage(slot, 1);
    }

    public final void setImage(int slot, int anchor) {
        setImage(slot, anchor, null);
    }

    /**
     * Anchor 1 puts the image's top-left corner on the position, 8 its bottom centre and any
     * other value its centre. A null region draws the whole image; slot -1 draws none.
     */
    public final void setImage(int slot, int anchor, Frame frame) {
        this.slot = slot;
        this.anchor = anchor;
        this.frame = frame;
        animation = -1;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void setScale(int x, int y) {
        scaleX = x;
        scaleY = y;
    }

    public final void setTransform(int transform) {
        this.transform = transform;
    }

    /**
     * Slides from the current position to (x, y), arriving on the given tick; 0 ticks snaps.
     */
    public final void moveTo(int x, int y, int ticks, int easing) {
        if (ticks <= 0) {
            pos.setXY(x, y);
            moveTo = null;
            return;
        }
        moveFrom = new Point(pos);
        moveTo = new Point(x, y);
        moveSteps = ticks;
        moveStep = 0;
        this.easing = easing;
    }

    public final void stopMotion() {
        moveTo = null;
    }

    /**
     * Puts the sprite on point and keeps it there as the point moves.
     */
    public final void attachTo(Point point) {
        attached = point;
        attachedAt = new Point(point);
        pos.set(point);
    }

    /**
     * Lets go of the attached point and clears the image.
     */
    public final void reset() {
        attached = null;
        setImage(-1);
    }

    /**
     * Shows image slot id as a strip of square frames, one frame every two ticks.
     */
    public final void setAnimation(int id) {
        setImage(id, 3);
        animation = id;
    }

    public final void restartAnimation() {
        animationTick = 0;
    }

    /**
     * Takes a sprite added with Engine.addSprite out of the pool.
     */
    public final void free() {
        Engine.release(new Sprite[] { this });
    }

    /**
     * Engine calls this once a tick: the attached point's moves, the slide and the animation.
     */
    final void step() {
        if (attached != null) {
            int dx = attached.x - attachedAt.x;
            int dy = attached.y - attachedAt.y;
            pos.setXY(pos.x + dx, pos.y + dy);
            if (moveTo != null) {
                moveFrom.setXY(moveFrom.x + dx, moveFrom.y + dy);
                moveTo.setXY(moveTo.x + dx, moveTo.y + dy);
            }
            attachedAt.set(attached);
        }
        if (moveTo != null) {
            if (++moveStep < moveSteps) {
                int t = Engine.ease(moveSteps, moveStep, easing);
                pos.setXY(moveFrom.x + ((moveTo.x - moveFrom.x) * t >> 8), moveFrom.y + ((moveTo.y - moveFrom.y) * t >> 8));
            } else {
                pos.set(moveTo);
                moveTo = null;
            }
        }
        animationTick++;
    }

    /**
     * Where the position lies on the canvas: the screen offset added, and the engine translation
     * too when flag bit 1073741824 is set.
     */
    final Point screenPosition() {
        Point at = new Point(Engine.getScreenOffset());
        if ((flags & 1073741824) != 0) {
            at.setXY(at.x + Engine.getTranslation().x, at.y + Engine.getTranslation().y);
        }
        at.setXY(at.x + pos.x, at.y + pos.y);
        return at;
    }

    public void paint(Graphics g) {
        Point at = screenPosition();
        if (width > 0 && height > 0) {
            g.setColor(color);
            g.fillRect(at.x - originX, at.y - originY, width, height);
        }
        Image image = slot < 0 ? null : Engine.images[slot];
        if (image == null) {
            return;
        }
        Frame region = frame;
        if (region == null) {
            region = new Frame(0, 0, image.getWidth(), image.getHeight());
            if (animation >= 0 && region.width >= region.height * 2) {
                int frames = region.width / region.height;
                region = new Frame(animationTick / 2 % frames * region.height, 0, region.height, region.height);
            }
        }
        int w = region.width * scaleX >> 8;
        int h = region.height * scaleY >> 8;
        if (w <= 0 || h <= 0) {
            return;
        }
        int x = at.x - w / 2;
        int y = anchor == 8 ? at.y - h : at.y - h / 2;
        if (anchor == 1) {
            x = at.x;
            y = at.y;
        }
        if (w != region.width || h != region.height) {
            // Nearest-neighbour scaling of the region into an image of its own.
            int[] source = new int[region.width * region.height];
            image.getRGB(source, 0, region.width, region.x, region.y, region.width, region.height);
            int[] scaled = new int[w * h];
            for (int i = 0; i < scaled.length; i++) {
                scaled[i] = source[i / w * region.height / h * region.width + i % w * region.width / w];
            }
            image = Image.createRGBImage(scaled, w, h, true);
            region = new Frame(0, 0, w, h);
        }
        g.drawRegion(image, region.x, region.y, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
