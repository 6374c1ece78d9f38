import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: hands keys to Input and draws the game. The left soft key puts on the next
 * weapon the player carries.
 */
public final class Screen extends Canvas {
    /**
     * A device key code, not a MIDP constant.
     */
    private static final int SOFT_LEFT = -6;
    // the key bits of keys 0 to 9; 2, 4, 6 and 8 are the arrows
    private static final int[] DIGITS = {16, 32, 1, 64, 4, 128, 8, 256, 2, 512};
    private static Screen instance;

    public Screen() {
        instance = this;
        setFullScreenMode(true);
    }

    // asks for the next frame to be drawn
    public static void refresh() {
        // Before a Screen exists there is nothing to repaint.
        if(instance != null)
            instance.repaint();
    }

    protected void paint(Graphics g) {
        // Nothing is drawn until a stage has made the player.
        if(Game.player != null)
            Game.draw(g);
    }

    protected void keyPressed(int keyCode) {
        if(keyCode == SOFT_LEFT) {
            // Chooses and puts on slot 0's next item; the key still goes on to Input.
            Game.player.rules.selectNext(0);
            Game.player.equipFromInventory(0);
        }
        Input.keyPressed(toBits(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.keyReleased(toBits(keyCode));
    }

    private int toBits(int keyCode) {
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return DIGITS[keyCode - KEY_NUM0];
        if(keyCode == KEY_STAR)
            return 1024;
        if(keyCode == KEY_POUND)
            return 2048;
        // Any other key goes by its game action; one without a game action gives 0.
        switch(getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16384;
        }
        return 0;
    }
}
