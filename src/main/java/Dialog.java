/*
 * Shows one message box at a time, with text wrapped by character count and optional ok and cancel
 * labels on a bottom row. show() stores the strings, counts the box in total and by type, and
 * makes it visible. draw() paints it every frame until visible is cleared; Game.update does that
 * on any key.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The message box; any key closes it. progressIndex counts the boxes shown and progressData counts
 * them by type; both are saved with the player.
 */
public final class Dialog {
    public static boolean visible;
    public static int progressIndex;
    public static int[] progressData = new int[4];

    private static String text;
    private static String ok;
    private static String cancel;

    public static void show(String message, String okLabel, String cancelLabel, int type) {
        text = message;
        ok = okLabel;
        cancel = cancelLabel;
        // type indexes progressData, so it must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException.
        progressData[type]++;
        progressIndex++;
        visible = true;
    }

    public static void draw(Graphics g) {
        if(!visible)
            return;
        int x = GameConstants.offsetX;
        int w = 240 - (x << 1);
        // Text wraps at a fixed character count, not at words or measured widths: a box 200 wide
        // with charWidth 8 gives (200 - 8) / 8 = 24 characters a line, so 50 characters take 3
        // lines.
        int perLine = (w - 8) / GameConstants.charWidth;
        int lines = (text.length() + perLine - 1) / perLine;
        int lineHeight = GameConstants.bottomOffset + 1;
        // The extra line height leaves room for the ok and cancel row under the text.
        int h = (lines + 1) * lineHeight + 8;
        Drawer.fillBox(g, x, GameConstants.offsetY, w, h, 0x000040);
        g.setColor(0xffffff);
        g.drawRect(x, GameConstants.offsetY, w - 1, h - 1);
        g.setFont(GameConstants.smallFont);
        for(int i = 0; i < lines; i++) {
            int y = GameConstants.offsetY + 4 + i * lineHeight + (lineHeight >> 1) + GameConstants.textY;
            g.drawString(text.substring(i * perLine, Math.min(text.length(), (i + 1) * perLine)), x + 4, y, Graphics.LEFT | Graphics.BASELINE);
        }
        // The button row sits centred in the box's last line height, 4 pixels above its bottom
        // edge.
        int y = GameConstants.offsetY + h - 4 - (lineHeight >> 1) + GameConstants.textY;
        if(ok != null)
            g.drawString(ok, x + 4, y, Graphics.LEFT | Graphics.BASELINE);
        if(cancel != null)
            g.drawString(cancel, x + w - 4, y, Graphics.RIGHT | Graphics.BASELINE);
    }
}
