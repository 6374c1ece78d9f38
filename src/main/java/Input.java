/**
 * Key state read once a frame. Bits: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1, 64 key 3,
 * 128 key 5, 256 key 7, 512 key 9, 1024 *, 2048 #, 16384 fire.
 */
public final class Input {
    private static final int KEYS = 15;
    private static final int HOLD = 3;
    private static final int TAP = 6;
    private static final String[] NAMES = {"上", "下", "左", "右", "0", "1", "3", "5", "7", "9", "*", "#", "", "", "确定"};

    private static int held;
    private static int latched;
    private static int pressed;
    private static int taps;
    private static int frame;
    private static boolean ready = true;
    private static short[] heldFrames = new short[KEYS];
    private static int[] tapFrames = new int[KEYS];

    public static void keyPressed(int bits) {
        held |= bits;
        // latched keeps a press that was released before the next update, so short taps are not
        // lost.
        latched |= bits;
    }

    public static void keyReleased(int bits) {
        held &= ~bits;
    }

    public static void update() {
        frame++;
        pressed = latched;
        latched = 0;
        taps = 0;
        for(int i = 0; i < KEYS; i++) {
            int bit = 1 << i;
            // Counts consecutive updates with the key down and returns to 0 on release.
            heldFrames[i] = (short)((held & bit) != 0 ? heldFrames[i] + 1 : 0);
            if((pressed & bit) != 0) {
                // A second press within 6 updates of the last one is a double tap. 0 means no
                // press yet.
                if(tapFrames[i] > 0 && frame - tapFrames[i] <= TAP)
                    taps |= bit;
                tapFrames[i] = frame;
            }
        }
        if(held == 0)
            ready = true;
    }

    // all bits of mask held
    public static boolean isDown(int mask) {
        // An empty mask is never down.
        return mask != 0 && (held & mask) == mask;
    }

    // any bit of mask pressed since the last frame
    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    // all bits of mask held for some frames
    public static boolean isHeld(int mask) {
        if(mask == 0)
            return false;
        for(int i = 0; i < KEYS; i++) {
            // Every bit in the mask must have been held for at least 3 updates.
            if((mask & 1 << i) != 0 && heldFrames[i] < HOLD)
                return false;
        }
        return true;
    }

    // all bits of mask pressed again soon after their last press
    public static boolean isDoubleTap(int mask) {
        // An empty mask always gives true.
        return (taps & mask) == mask;
    }

    // false after clearKeys() until every key is let go
    public static boolean isReady() {
        return ready;
    }

    public static void clearKeys() {
        held = latched = pressed = taps = 0;
        // Tap times are kept, so a press right after clearing can still count as a double tap.
        for(int i = 0; i < KEYS; i++)
            heldFrames[i] = 0;
        ready = false;
    }

    public static String getKeyName(int mask) {
        for(int i = 0; i < KEYS; i++) {
            // The lowest set bit gives the name. Bits 12 and 13 have empty names.
            if((mask & 1 << i) != 0)
                return NAMES[i];
        }
        return "";
    }
}
