/*
 * Holds shared screen offsets and three system fonts, plus text metrics derived once from the
 * small font when the class loads.
 */
import javax.microedition.lcdui.Font;

public final class GameConstants
{
    public static int offsetX        = 20;
    public static int offsetY        = 50;

    // Pre-loaded fonts.
    public static final Font smallFont   = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    public static final Font boldFont   = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
    public static final Font largeFont   = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );

    public static final short bottomOffset   = (short)(smallFont.getHeight() - 1);
    /**
     * Width of one full-width character in the small font.
     */
    public static final short charWidth  = (short)smallFont.stringWidth( "宽" );
    private static final short baseline   = (short)smallFont.getBaselinePosition();
    /**
     * Baseline minus half of bottomOffset. For example, a font height of 16 and baseline of 13
     * give bottomOffset 15 and textY 13 - 7 = 6.
     */
    public static final short textY  = (short)(baseline - (bottomOffset >> 1));
}
