/**
 * Plays one animation of a sprite bank on its own play position, on the screen or in the world.
 * stopAll() stops every controller that is playing: each starts again from its first frame.
 */
public final class ActionController {
    /**
     * Counts controllers that are playing a pass. stopAll() sets it to 0 and drawAt() adds one
     * again on the next draw.
     */
    public static int activeCount;
    private static int stops;

    public int groupId = 6;
    public int animId;
    // added to the play position
    public int frame;

    private short[] state = new short[2];
    private boolean playing;
    private boolean finished;
    /**
     * Starts equal to the current stop count, so a controller made after stopAll() is not reset by
     * that call.
     */
    private int stopCount = stops;
    private int x;
    private int y;
    private boolean placed;

    public static void stopAll() {
        // Takes effect lazily. Each controller sees the changed count on its next drawAt() and
        // restarts from frame 0.
        stops++;
        activeCount = 0;
    }

    public int getFrame() {
        return frame + state[0];
    }

    public Animation getAnimation() {
        return SpriteBank.animations[groupId];
    }

    // where draw() shows it this frame, on the screen
    public void setOffset(int x, int y) {
        this.x = x;
        this.y = y;
        placed = true;
    }

    public void draw() {
        if(placed)
            drawAt(x, y);
        // Cleared after every draw, so nothing is shown unless setOffset() is called again for the
        // next frame.
        placed = false;
    }

    public void drawAt(int x, int y) {
        if(stopCount != stops) {
            stopCount = stops;
            state[0] = state[1] = 0;
            playing = false;
        }
        if(!playing) {
            playing = true;
            activeCount++;
        }
        Animation animation = getAnimation();
        animation.draw(Game.graphics, animId, getFrame(), x, y, false);
        animation.update(animId, state);
        // Animation.update() returns both values to 0 only when a pass ends. finished then stays
        // true until reset().
        if(state[0] == 0 && state[1] == 0) {
            finished = true;
            playing = false;
            activeCount--;
        }
    }

    public void drawInWorld(int x, int y) {
        drawAt(x - Camera.getX(), y - Camera.getY());
    }

    public boolean isFinished() {
        return finished;
    }

    public void reset() {
        state[0] = state[1] = 0;
        finished = false;
    }
}
