/**
 * The player's four skills: their values and the levels each side has (0: locked).
 */
public final class Skills {
    // per skill: attack bonus (column 12), cooldown seconds (13), cost (16)
    private static final short[][] VALUES = {
            {20, 3, 20}, {30, 5, 15}, {40, 8, 25}, {0, 10, 10}
    };

    /**
     * Indexed by side, then by skill.
     */
    public short[][] levels = {{1, 1, 1, 3}, {1, 1, 1, 3}};
    private int side;

    public Skills(int side) {
        this.side = side;
    }

    public int getValue(int skill, int column) {
        // Only columns 12, 13 and 16 are meant: 16 reads the cost, 14 also reads the cost, 15
        // throws.
        return VALUES[skill][column == 16 ? 2 : column - 12];
    }

    public int getLevel(int skill) {
        return levels[side][skill];
    }

    public int getMpCost(int skill) {
        return getValue(skill, 16);
    }

    public boolean isUnlocked(int skill) {
        return getLevel(skill) > 0;
    }
}
