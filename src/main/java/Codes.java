/**
 * Direction codes and the keys that hold them.
 */
public final class Codes {
    // the arrow bits of each direction: 1 up, 2 down, 4 left, 8 right
    private static final int[] KEYS = {8, 4, 1, 2, 9, 5, 10, 6};

    public static int toKeyMask(int dir) {
        // A direction outside 0..7 holds no keys. Codes 4 to 7 hold two arrows each.
        return dir >= 0 && dir < KEYS.length ? KEYS[dir] : 0;
    }
}
