/**
 * Sprite measures and direction steps.
 */
public final class MathUtil {
    // per sprite bank: cell width, cell height, cells a row, ticks a frame, frames an action,
    // body width, body height, attack range
    private static final short[][] SPRITES = {
            {24, 32, 8, 2, 3, 20, 30, 40},
            {24, 32, 8, 2, 3, 20, 30, 24},
            {40, 40, 4, 2, 3, 36, 38, 32},
            {24, 32, 8, 2, 3, 20, 30, 24},
            {24, 32, 8, 2, 3, 20, 30, 24},
            {24, 32, 8, 3, 2, 20, 30, 0},
            {32, 32, 8, 1, 4, 32, 32, 0}
    };
    // x and y step of each direction
    private static final byte[] DX = {1, -1, 0, 0, 1, -1, 1, -1};
    /**
     * Diagonals step 1 on both axes, in the order Unit gives for props[15].
     */
    private static final byte[] DY = {0, 0, -1, 1, -1, -1, 1, 1};

    public static int lookup(int sprite, int column) {
        // column indexes the list above; 7 is the attack range.
        return SPRITES[sprite][column];
    }

    // the point dist pixels away in direction dir (diagonals shortened to keep the distance)
    public static int[] projectTarget(int dir, int x, int y, int dist) {
        // 7/10 is close to 1/√2: dist 10 gives 7 on each axis, about 9.9 in all.
        if(dir >= 4)
            dist = dist * 7 / 10;
        return new int[] { x + DX[dir] * dist, y + DY[dir] * dist };
    }
}
