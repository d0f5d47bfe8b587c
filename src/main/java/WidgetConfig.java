/**
 * How Engine.allocate sets up sprites[index]: its image slot, anchor and region, transform,
 * position, priority and visibility.
 */
final class WidgetConfig {

    public int index;
    public int slot;
    public int anchor;
    public int transform;
    public Point position;
    public Frame frame;
    public int priority;
    public boolean visible;

    public WidgetConfig(int index, int slot, int anchor, int transform, Point position, Frame frame, int priority, boolean visible) {
        this.index = index;
        this.slot = slot;
        this.anchor = anchor;
        this.transform = transform;
        this.position = position;
        this.frame = frame;
        this.priority = priority;
        this.visible = visible;
    }
}
