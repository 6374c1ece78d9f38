import javax.microedition.lcdui.Graphics;

/**
 * HUD boxes {x, y, w, h}. Layout 0 is the player's: 0 panel, 1 HP, 2 MP, 3 gauge, 4 to 7 the
 * skill keys, 8 and 9 the quick items. Layout 2 is the target's: 6 panel, 13 bar, 17 layer count,
 * 12 icon, and for a boss 2 panel, 3 bar, 4 layer count, 14 icon.
 */
public final class Layout {
    /**
     * Layout 1 and the unused boxes are null; drawing or copying one of them throws a
     * NullPointerException.
     */
    private static final short[][][] RECTS = {
            {
                    {0, 0, 240, 28}, {4, 4, 120, 6}, {4, 12, 120, 6}, {4, 20, 120, 4},
                    {4, 292, 24, 24}, {32, 292, 24, 24}, {60, 292, 24, 24}, {88, 292, 24, 24},
                    {184, 292, 24, 24}, {212, 292, 24, 24}
            },
            null,
            {
                    null, null, {40, 32, 196, 22}, {60, 36, 172, 8}, {160, 46, 72, 10}, null, {100, 32, 136, 16},
                    null, null, null, null, null, {64, 40, 16, 16}, {104, 36, 128, 6}, {20, 40, 16, 16}, null,
                    null, {160, 48, 72, 10}
            }
    };

    public static void draw(Graphics g, int layout, int panel) {
        short[] r = RECTS[layout][panel];
        Drawer.fillBox(g, r[0], r[1], r[2], r[3], 0x202040);
        g.setColor(0xa0a0c0);
        // drawRect covers w + 1 by h + 1 pixels, so the outline of {0, 0, 240, 28} runs 0 to 239
        // and 0 to 27, inside the fill.
        g.drawRect(r[0], r[1], r[2] - 1, r[3] - 1);
    }

    // a copy: callers may change it
    public static short[] getRect(int layout, int rect) {
        short[] r = RECTS[layout][rect];
        // Changes a caller makes to the copy never reach the table.
        return new short[] {r[0], r[1], r[2], r[3]};
    }
}
