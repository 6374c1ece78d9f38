/**
 * A box on the map that can be switched on; while on, it keeps units inside it.
 */
public final class Hitbox {
    public short[] box;
    public boolean enabled;

    public final boolean allows(Unit unit, int x, int y) {
        // The unit is not used. The point must be inside the box, with the right and bottom edges
        // excluded.
        return Drawer.contains(x, y, box);
    }
}
