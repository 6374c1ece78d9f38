/**
 * The actor a stage places for its scenes: AnimatedActor as it stands.
 */
public final class ScriptedActor extends AnimatedActor {
}
