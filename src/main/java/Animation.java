import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite bank's sheet (/spriteN.png): a grid of cells, MathUtil gives the measures. Frame f of
 * action a is cell a * frames + f; parts (item << 8 | offset) draw another cell over the body.
 */
public final class Animation {
    private Image image;
    private int width;
    private int height;
    private int columns;
    private int cells;
    private int ticks;
    private int frames;
    private short[] parts = {-1, -1, -1};

    public Animation(int bank) {
        image = Drawer.loadImage("sprite" + bank);
        width = MathUtil.lookup(bank, 0);
        height = MathUtil.lookup(bank, 1);
        columns = MathUtil.lookup(bank, 2);
        ticks = MathUtil.lookup(bank, 3);
        frames = MathUtil.lookup(bank, 4);
        // Cells on the sheet are columns times rows. drawCell() wraps any index modulo this count,
        // so an out-of-range cell shows another cell instead of failing.
        cells = columns * (image.getHeight() / height);
    }

    // state: frame and tick; both back at 0 when a pass has ended
    public void update(int action, short[] state) {
        // The frame advances once every ticks updates. With ticks 3 and frames 4, one pass takes
        // 12 updates before both values return to 0.
        if(++state[1] < ticks)
            return;
        state[1] = 0;
        if(++state[0] >= frames)
            state[0] = 0;
    }

    public boolean isDone(int action, int frame) {
        // The action is not used. This is true on the last frame and beyond.
        return frame >= frames - 1;
    }

    public void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
        drawFrame(g, action, frame, x, y, flip, null);
    }

    public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip, short[] parts) {
        // The frame is wrapped into its action's row. With frames 4, action 2 and frame 5, the
        // cell is 2 * 4 + 1 = 9.
        drawCell(g, action * frames + frame % frames, x, y, flip);
        for(int i = 0; parts != null && i < parts.length; i++) {
            // A negative entry means no part. Entry 0x0203 draws cell 2 + 3 = 5.
            if(parts[i] >= 0)
                drawCell(g, (parts[i] >> 8) + (parts[i] & 0xff), x, y, flip);
        }
    }

    private void drawCell(Graphics g, int cell, int x, int y, boolean flip) {
        cell %= cells;
        // The cell is drawn with its bottom centre at x, y.
        g.drawRegion(image, cell % columns * width, cell / columns * height, width, height,
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public short[] copyParts() {
        short[] copy = new short[parts.length];
        System.arraycopy(parts, 0, copy, 0, parts.length);
        return copy;
    }
}
