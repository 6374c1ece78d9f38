import javax.microedition.lcdui.Graphics;

/**
 * Base of every object on a stage. props holds the level attributes ([0] type, [2] flags,
 * [3] action state, [6] sprite bank, [7] animation, [8] x, [9] y, [15] direction, [16..] the
 * type's own attributes), stats the runtime values.
 */
public class Entity {
    public static final int ACTIVE = 1;
    public static final int SOLID = 1 << 1;
    public static final int DEAD = 1 << 2;
    public static final int REMOVED = 1 << 3;
    public static final int AWAKE = 1 << 4;
    public static final int FLAG_RESET = 1 << 5;
    // the first bit left for subclasses (PlayerUnit's SHIELD, STUN, BLOCK and SLOW)
    public static final int FLAG_SHIFT = 6;

    public static ActionController controller;
    public static ActionController sharedEffect;

    public short[] props;
    public int[] stats;
    public boolean visible;
    // frame and tick of the current animation
    public short[] animState = new short[2];
    public short[] partFrames;
    // set when the current animation has played one pass
    public boolean played;

    private String message;
    private int messageType;
    private int messageTime;

    public void init() {
        visible = true;
        animState[0] = animState[1] = 0;
    }

    public final boolean hasFlag(int mask) {
        // Flags live in the short props[2], so only bits 0 to 15 can be used.
        return (props[2] & mask) != 0;
    }

    public final void setFlag(int mask) {
        props[2] |= mask;
    }

    public final void clearFlag(int mask) {
        props[2] &= ~mask;
    }

    public final boolean isKind(int mask) {
        // props[0] indexes Game.typeFlags, which covers types 0..5.
        return (Game.typeFlags[props[0]] & mask) != 0;
    }

    public final int getX() {
        return props[8];
    }

    public final int getY() {
        return props[9];
    }

    public final void setPosition(int x, int y) {
        // Coordinates are stored as shorts, so values outside -32768..32767 wrap.
        props[8] = (short)x;
        props[9] = (short)y;
    }

    // 0 right or 1 left: the side the sprite looks to
    public final int getFacing() {
        // Codes 0, 4 and 6 face right; these are the ones whose key mask in Codes holds right (8).
        // Every other code faces left.
        return props[15] == 0 || props[15] == 4 || props[15] == 6 ? 0 : 1;
    }

    public final short[] getBodyBox() {
        int w = MathUtil.lookup(props[6], 5);
        int h = MathUtil.lookup(props[6], 6);
        // The box is w wide, centred on x, and h tall, ending at y. At 100, 200 with w 20 and h
        // 40, it is {90, 160, 20, 40}. A new array is made on each call.
        return new short[] { (short)(props[8] - (w >> 1)), (short)(props[9] - h), (short)w, (short)h };
    }

    // the base step: advances the animation
    public void update() {
        // An entity with no bank, no animation, or an unloaded bank does not animate.
        if(props[6] < 0 || props[7] < 0 || SpriteBank.animations[props[6]] == null)
            return;
        SpriteBank.animations[props[6]].update(props[7], animState);
        // played is only ever set here, never cleared.
        if(animState[0] == 0 && animState[1] == 0)
            played = true;
    }

    public void postUpdate() {
        if(messageTime > 0)
            messageTime--;
    }

    public void checkFinish() {
        if(hasFlag(REMOVED))
            clearFlag(ACTIVE | SOLID);
    }

    public Animation drawActor(Graphics g, int x, int y) {
        Animation animation = props[6] < 0 ? null : SpriteBank.animations[props[6]];
        if(animation != null && visible && props[7] >= 0)
            animation.drawFrame(g, props[7], animState[0], x, y, getFacing() == 0, partFrames);
        return animation;
    }

    // floating text: type 0 over the entity, -1 in the middle of the screen
    public final void showMessage(int type, String text) {
        message = text;
        messageType = type;
        // Shown for 20 updates. Over the entity, the text starts 40 px above y and rises 1 px per
        // update.
        messageTime = 20;
    }

    public void drawEffects() {
        if(messageTime <= 0)
            return;
        Graphics g = Game.graphics;
        g.setFont(GameConstants.boldFont);
        g.setColor(0xffff00);
        // Any type other than -1 draws over the entity.
        if(messageType == -1)
            g.drawString(message, 120, 160 + GameConstants.textY, Graphics.HCENTER | Graphics.BASELINE);
        else
            g.drawString(message, props[8] - Camera.getX(), props[9] - Camera.getY() - 60 + messageTime, Graphics.HCENTER | Graphics.BASELINE);
    }
}
