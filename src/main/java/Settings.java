/**
 * Game settings ([72] difficulty, [79] fighting style 0 or 1), scene switches (-1 not set) and
 * the tutorial state and the music volume.
 */
public final class Settings {
    public static short[] values = new short[80];
    /**
     * Stage resets every switch to -1 when it starts.
     */
    public static short[] switchStates = {-1, -1, -1, -1};
    public static boolean tutorialActive;
    // the world waits while the tutorial asks for a key
    public static boolean tutorialPaused;
    // 0 to 100
    public static int volume = 80;

    static {
        // Difficulty starts at 1; every other value starts at 0.
        values[72] = 1;
    }
}
