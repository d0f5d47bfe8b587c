/**
 * A SpriteGroup shown by one Sprite at its base position plus its offset, hidden until show. data[1] is its
 * registry id, [2..3] its size, [4] its level, [5..6] the base position, [7..8] the offset,
 * [13] its max hp, [14] its hp, [15] its count and [16] its animation id.
 */
final class Unit extends SpriteGroup {

    private Sprite sprite;

    public Unit(int width, int height, int maxHp, int count, int animationId) {
        dataLength = 17;
        data = new int[17];
        data[1] = UnitRegistry.add(this);
        data[2] = width;
        data[3] = height;
        data[13] = maxHp;
        data[14] = maxHp;
        data[15] = count;
        data[16] = animationId;
        sprite = Engine.addSprite(new Sprite());
        sprite.addFlags(1073741824);
        sprite.setAnimation(animationId);
        hide();
    }

    public final Size getSize() {
        return new Size(data[2], data[3]);
    }

    /**
     * Half the width: how far the unit reaches right of its position.
     */
    public final int getExtent() {
        return data[2] / 2;
    }

    public final void setBasePosition(int x, int y) {
        data[5] = x;
        data[6] = y;
        sprite.setPosition(x + data[7], y + data[8]);
    }

    public final void setOffset(int x, int y) {
        data[7] = x;
        data[8] = y;
        sprite.setPosition(data[5] + x, data[6] + y);
    }

    public final void setLevel(int level) {
        data[4] = level;
    }

    public final void hide() {
        sprite.setVisible(false);
    }

    public final void show() {
        sprite.setVisible(true);
    }

    public final int getCount() {
        return data[15];
    }

    public final int getAnimationId() {
        return data[16];
    }
}
