/**
 * The loaded sprite banks: 0 player, 1 enemy, 2 mount, 3 actor, 4 guard, 5 NPC, 6 effects.
 */
public final class SpriteBank {
    public static Animation[] animations;

    public static void load() {
        // Loaded once; later stages reuse the same banks.
        if(animations != null)
            return;
        animations = new Animation[7];
        for(int i = 0; i < animations.length; i++)
            animations[i] = new Animation(i);
    }
}
