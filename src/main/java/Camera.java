/**
 * The 240x320 view, kept on the player and inside the map.
 */
public final class Camera {
    public static short[] bounds = {0, 0, 240, 320};

    public static int getX() {
        return bounds[0];
    }

    public static int getY() {
        return bounds[1];
    }

    public static short[] getViewRect() {
        return bounds;
    }

    public static void update() {
        // Keeps the player at the view's centre (half of 240 and of 320), clamped to the map. max
        // comes last, so a map smaller than the view pins it at 0.
        bounds[0] = (short)Math.max(0, Math.min(Game.player.getX() - 120, Map.getWidth() - 240));
        bounds[1] = (short)Math.max(0, Math.min(Game.player.getY() - 160, Map.getHeight() - 320));
    }
}
