/**
 * The running scene: it waits for its actors to finish, then sets its switch and ends.
 */
public final class Scene {
    public static Scene current;

    private short[] actors;
    private int switchIndex;

    public Scene(short[] actors, int switchIndex) {
        this.actors = actors;
        this.switchIndex = switchIndex;
    }

    public void refresh() {
        for(int i = 0; i < actors.length; i++) {
            // Every listed id must be an AnimatedActor; any unfinished one keeps the scene
            // waiting.
            if(!((AnimatedActor)Game.findEntity(actors[i])).finished)
                return;
        }
        Settings.switchStates[switchIndex] = 1;
        // Clearing current ends the scene, so the switch is set once.
        current = null;
    }
}
