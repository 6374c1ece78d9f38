/**
 * Scripted walks. segments[path][segment] = {points set, repeats, animation}; points[set] =
 * {dx, dy, ...}: the steps from where the actor stands, the first pair being the start itself.
 */
public final class PathTable {
    /**
     * Path 0 runs points set 0 three times; path 1 runs set 1, then set 0 once.
     */
    public static final short[][][] segments = {
            {{0, 3, 3}},
            {{1, 1, 3}, {0, 1, 3}}
    };
    public static final short[][] points = {
            {0, 0, 32, 0, 0, 32},
            {0, 0, -64, 0}
    };
}
