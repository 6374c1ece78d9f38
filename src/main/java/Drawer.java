/*
 * Static helpers for loading images, drawing digit strips and filled or translucent boxes, testing
 * boxes, working with angles, and reading and writing length-prefixed arrays for the save. Each
 * writer puts a short count and then the elements, and each reader expects exactly that, so a read
 * must follow the matching write in the same order. Tables nest the same format, one count for the
 * rows and one per row.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, box and angle helpers, and the array read/write the save uses (length first).
 * Boxes are short[]{x, y, w, h}; angles are degrees, counter-clockwise from the x axis, and the
 * scaled sines and cosines drop their fraction.
 */
public final class Drawer {
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch(IOException e) {
            // A missing image becomes an unchecked exception, so a constructor such as Animation's
            // fails at once and is not left holding a null image.
            throw new RuntimeException("missing image " + name);
        }
    }

    // text of digits (cells 0 to 9) and 'x' (cell 10) from a strip of cells; first is added to
    // each cell
    public static void drawNumber(Graphics g, Image digits, String text, int x, int y, int anchor, int gap, int first, int cells) {
        // cells is how many equal-width glyphs the strip holds, so w is one glyph's width.
        int w = digits.getWidth() / cells;
        int h = digits.getHeight();
        // Width of the whole run: 3 characters of width 8 with gap 1 give 3 * 9 - 1 = 26.
        int total = text.length() * (w + gap) - gap;
        // The anchor only shifts the start point; every glyph is drawn from its top-left corner.
        if((anchor & Graphics.RIGHT) != 0)
            x -= total;
        else if((anchor & Graphics.HCENTER) != 0)
            x -= total >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y -= h;
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any character other than a digit uses cell 10, not just 'x'.
            int cell = (c >= '0' && c <= '9' ? c - '0' : 10) + first;
            g.drawRegion(digits, cell * w, 0, w, h, 0, x + i * (w + gap), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillRect(Graphics g, short[] box, int rgb) {
        fillBox(g, box[0], box[1], box[2], box[3], rgb);
    }

    public static void fillBox(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void fillTranslucent(Graphics g, short[] box, int argb) {
        // Image.createRGBImage needs a positive width and height, so empty boxes draw nothing.
        if(box[2] <= 0 || box[3] <= 0)
            return;
        // A full-size buffer is filled on each call; with processAlpha set, the top byte of argb
        // is the pixel's alpha.
        int[] pixels = new int[box[2] * box[3]];
        for(int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        g.drawImage(Image.createRGBImage(pixels, box[2], box[3], true), box[0], box[1], Graphics.TOP | Graphics.LEFT);
    }

    public static boolean intersects(short[] a, short[] b) {
        // Boxes are half-open, so boxes that only touch do not meet: one at x 0 with width 10 and
        // one at x 10 do not intersect.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    public static boolean contains(int x, int y, short[] box) {
        // The right and bottom edges are outside the box.
        return x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }

    public static int angleOf(int dx, int dy) {
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps it to 0 to 359. For
        // example, dx 1 and dy -1 give -45, which becomes 315, and dx 0 and dy 10 give 90.
        return ((int)Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
    }

    public static int cosScaled(int v, int angle) {
        return (int)(v * Math.cos(Math.toRadians(angle)));
    }

    public static int sinScaled(int v, int angle) {
        // The cast cuts toward zero: sinScaled(10, 45) is 7.07, which becomes 7.
        return (int)(v * Math.sin(Math.toRadians(angle)));
    }

    public static void writeShorts(short[] a, DataOutputStream dos) throws IOException {
        // The count is written as a short, so an array must have at most 32767 entries to read
        // back with the same length.
        dos.writeShort(a.length);
        for(int i = 0; i < a.length; i++)
            dos.writeShort(a[i]);
    }

    public static short[] readShorts(DataInputStream dis) throws IOException {
        short[] a = new short[dis.readShort()];
        for(int i = 0; i < a.length; i++)
            a[i] = dis.readShort();
        return a;
    }

    public static void writeInts(int[] a, DataOutputStream dos) throws IOException {
        dos.writeShort(a.length);
        for(int i = 0; i < a.length; i++)
            dos.writeInt(a[i]);
    }

    public static int[] readInts(DataInputStream dis) throws IOException {
        int[] a = new int[dis.readShort()];
        for(int i = 0; i < a.length; i++)
            a[i] = dis.readInt();
        return a;
    }

    public static void writeShortTable(short[][] a, DataOutputStream dos) throws IOException {
        // A row count, then each row in the writeShorts format, so rows may differ in length.
        dos.writeShort(a.length);
        for(int i = 0; i < a.length; i++)
            writeShorts(a[i], dos);
    }

    public static short[][] readShortTable(DataInputStream dis) throws IOException {
        short[][] a = new short[dis.readShort()][];
        for(int i = 0; i < a.length; i++)
            a[i] = readShorts(dis);
        return a;
    }

    public static void writeBooleans(boolean[] a, DataOutputStream dos) throws IOException {
        dos.writeShort(a.length);
        for(int i = 0; i < a.length; i++)
            dos.writeBoolean(a[i]);
    }

    public static boolean[] readBooleans(DataInputStream dis) throws IOException {
        boolean[] a = new boolean[dis.readShort()];
        for(int i = 0; i < a.length; i++)
            a[i] = dis.readBoolean();
        return a;
    }
}
