import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void stageStartsThePlayerAndItsWorld() {
        assertSame(player, Game.entities[0]);
        assertTrue(Game.entities[1] instanceof Enemy);
        assertTrue(Game.entities[4] instanceof Mount);
        assertTrue(Game.entities[5] instanceof FacingActor);
        assertTrue(Game.entities[6] instanceof AnimatedActor);
        assertEquals(1, player.stats[9]);
        assertEquals(222, player.getMaxHp());
        assertEquals(player.getMaxHp(), player.stats[5]);
        assertEquals(29, player.stats[22]);
        assertEquals(10, Rules.consumables[2].count);
        frames(3);
        assertEquals(4, Game.state);
    }
}
