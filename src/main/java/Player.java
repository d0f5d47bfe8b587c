/**
 * The player: attributes[18] is the level, [19] the points and [31..36] the six stats; items
 * are the player's units, the first of which gives the portrait's animation.
 */
final class Player {

    public int[] attributes;
    public Unit[] items;
    private String name;

    public Player(String name, int[] attributes, Unit[] items) {
        this.name = name;
        this.attributes = attributes;
        this.items = items;
    }

    public final String getName() {
        return name;
    }

    public final int getPoints() {
        return attributes[19];
    }

    public final int getFirstStat() {
        return attributes[31];
    }

    public final int getSecondStat() {
        return attributes[32];
    }

    public final int getThirdStat() {
        return attributes[33];
    }

    public final int getFourthStat() {
        return attributes[34];
    }

    public final int getFifthStat() {
        return attributes[35];
    }
}
