/*
 * Runs stage 1 frame by frame with only chosen entities kept, checking the scripted actors' finish
 * modes, a path walk that meets a wall, and the NPC turning toward the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ActorTest extends GameTestBase {
    private static AnimatedActor actor(int id) {
        return (AnimatedActor)Game.entities[id];
    }

    @Test
    public void finishModesWaitForDelayGuardAndSwitch() {
        // Actor 10 finishes after a 45-frame delay, actor 7 waits for guard 13, and actor 11 waits
        // for switch 0.
        keepOnly(new int[] {7, 10, 11, 13});
        frames(45);
        assertFalse(actor(10).finished);
        frames(1);
        assertTrue(actor(10).finished);
        assertFalse(actor(7).finished);
        // the guard starts after the player once it is near: the waiting actor finishes 10
        // frames later
        player.setPosition(420, 96);
        // Waits up to 10 frames for the guard to enter state 3.
        for(int i = 0; i < 10 && Game.entities[13].props[3] != 3; i++)
            frames(1);
        frames(10);
        assertFalse(actor(7).finished);
        frames(1);
        assertTrue(actor(7).finished);
        assertFalse(actor(11).finished);
        // the scene sets switch 0 once all its actors are done, and the switch's actor follows
        actor(6).finished = actor(8).finished = actor(9).finished = true;
        frames(1);
        assertNotNull(Scene.current);
        assertFalse(actor(11).finished);
        actor(12).finished = true;
        frames(2);
        assertNull(Scene.current);
        assertTrue(actor(11).finished);
    }

    @Test
    public void aPathIsWalkedWithItsRepeatsAndWaitsAtAWall() {
        keepOnly(new int[] {6, 9});
        // Blocks the cell at x 144, the first cell right of actor 6, whose path first steps 32
        // pixels right.
        Map.setLayer(1, 144, 256, 1);
        frames(30);
        assertEquals(10, actor(6).props[3]);
        assertEquals(142, actor(6).getX());
        Map.setLayer(1, 144, 256, 0);
        for(int i = 0; i < 300 && actor(6).stats[66] >= 0; i++)
            frames(1);
        // Path 0 runs three times from (128, 256), each run 32 right and 32 down, so it ends at
        // (224, 352).
        assertEquals(224, actor(6).getX());
        assertEquals(352, actor(6).getY());
        assertEquals(6, Map.getLayer(2, 224, 352));
        assertEquals(-1, Map.getLayer(2, 128, 256));
        assertEquals(0, actor(6).props[3]);
        // the actor that resets once
        assertTrue(actor(9).hasFlag(Entity.FLAG_RESET));
    }

    @Test
    public void theNpcTurnsToThePlayer() {
        Entity npc = Game.entities[5];
        frames(1);
        assertEquals(4, npc.props[7]);
        player.setPosition(200, 120);
        frames(1);
        assertEquals(3, npc.props[7]);
    }
}
