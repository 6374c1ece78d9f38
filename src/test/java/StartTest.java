/*
 * Checks the stage as it is built: the order of entity types, the player's starting numbers and
 * the game state after three frames. The second test builds its own Stage to get the tutorial the
 * base class turns off, and goes through its fire-key dialog.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void stageStartsThePlayerAndItsWorld() {
        // Entity 0 is the player, and slots 1, 4, 5 and 6 hold fixed types.
        assertSame(player, Game.entities[0]);
        assertTrue(Game.entities[1] instanceof Enemy);
        assertTrue(Game.entities[4] instanceof Mount);
        assertTrue(Game.entities[5] instanceof FacingActor);
        assertTrue(Game.entities[6] instanceof AnimatedActor);
        assertEquals(1, player.stats[9]);
        assertEquals(222, player.getMaxHp());
        assertEquals(player.getMaxHp(), player.stats[5]);
        // 222 max HP, full HP and 29 in stats[22] are the starting values that ItemTest's numbers
        // build on.
        assertEquals(29, player.stats[22]);
        assertEquals(10, Rules.consumables[2].count);
        frames(3);
        assertEquals(4, Game.state);
    }

    @Test
    public void newGameAsksForTheFireKeyUntilItsAttackEnds() throws Exception {
        // This Stage is built after the base class turned the tutorial off, so it starts with the
        // dialog showing.
        new Stage();
        player = Game.player;
        Entity enemy = Game.entities[1];
        // near enough for the enemy to walk up once the tutorial ends
        player.setPosition(120, 180);
        int x = player.getX();
        int enemyX = enemy.getX();
        frames(1);
        assertTrue(Dialog.visible);
        // While the dialog is up, holding 8 for three frames must leave x unchanged.
        press(8);
        frames(3);
        release(8);
        frames(1);
        assertEquals(x, player.getX());
        assertTrue(Dialog.visible);
        // Tapping 16384 should close the dialog, start state 5 and pause the tutorial, with the
        // enemy still in place.
        tap(16384);
        assertFalse(Dialog.visible);
        assertEquals(5, player.props[3]);
        assertTrue(Settings.tutorialPaused);
        assertEquals(enemyX, enemy.getX());
        // Thirty frames later the attack is over, both tutorial flags are cleared and the enemy
        // has walked left toward the player.
        frames(30);
        assertEquals(0, player.props[3]);
        assertFalse(Settings.tutorialActive);
        assertFalse(Settings.tutorialPaused);
        assertTrue(enemy.getX() < enemyX);
    }
}
