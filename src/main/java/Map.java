/*
 * Holds three byte layers over a grid of 16-pixel cells, built by load, which must run first
 * because the layers start null. Reads and writes take pixel positions, and draw paints layer 0
 * under the Camera's 240 by 320 view.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The tile map in layers: 0 tiles (above 0 a wall), 1 collision (solid when not 0), 2 the
 * occupancy scripted actors carry along (-1 free). Positions are pixels; outside the map is solid.
 */
public final class Map {
    private static final int TILE = 16;
    private static final int[] COLOURS = {0x3c6e28, 0x707070};
    private static byte[][] layers;
    private static int columns;
    private static int rows;

    // walls: {column, row, columns, rows}
    public static void load(int w, int h, short[][] walls) {
        columns = w;
        rows = h;
        layers = new byte[3][w * h];
        for(int i = 0; i < walls.length; i++) {
            for(int r = walls[i][1]; r < walls[i][1] + walls[i][3]; r++) {
                // Each wall marks its cells solid in both the tile and the collision layer, so
                // every wall must fit inside the w by h grid.
                for(int c = walls[i][0]; c < walls[i][0] + walls[i][2]; c++)
                    layers[0][r * w + c] = layers[1][r * w + c] = 1;
            }
        }
        // Occupancy starts free in every cell.
        for(int i = 0; i < w * h; i++)
            layers[2][i] = -1;
    }

    public static int getTileWidth() {
        return TILE;
    }

    public static int getTileHeight() {
        return TILE;
    }

    public static int getWidth() {
        return columns * TILE;
    }

    public static int getHeight() {
        return rows * TILE;
    }

    public static int getTile(int x, int y) {
        return getLayer(0, x, y);
    }

    public static int getCollision(int x, int y) {
        return getLayer(1, x, y);
    }

    public static int getLayer(int layer, int x, int y) {
        if(x < 0 || y < 0 || x >= getWidth() || y >= getHeight())
            return 1;
        // Pixels to cell: (40, 20) is column 2, row 1, so the index is columns + 2.
        return layers[layer][y / TILE * columns + x / TILE];
    }

    public static void setLayer(int layer, int x, int y, int value) {
        // Writes off the map are dropped, and the value is cut to a byte.
        if(x >= 0 && y >= 0 && x < getWidth() && y < getHeight())
            layers[layer][y / TILE * columns + x / TILE] = (byte)value;
    }

    public static void draw(Graphics g) {
        int cx = Camera.getX();
        int cy = Camera.getY();
        // With cy at 10, rows 0 to 20 are drawn, the last one only partly, stopping at the map's
        // bottom edge.
        for(int r = cy / TILE; r <= (cy + 320) / TILE && r < rows; r++) {
            for(int c = cx / TILE; c <= (cx + 240) / TILE && c < columns; c++) {
                g.setColor(COLOURS[layers[0][r * columns + c]]);
                g.fillRect(c * TILE - cx, r * TILE - cy, TILE, TILE);
            }
        }
    }
}
