/*
 * Plays into a state with a level-up, changed equipment, items, a skill level, a key binding and a
 * running buff, saves through Game.saveGame, and then expects a new Stage to bring all of it back
 * from the in-memory record. The second test saves a dead player and expects it to come back alive
 * and idle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest extends GameTestBase {
    @Test
    public void theRecordStoreBringsThePlayerBack() throws Exception {
        keepOnly(new int[0]);
        player.setPosition(300, 150);
        // Setting stats[10] to 500 and running checkLevelUp changes the level in stats[9], and the
        // loaded player must have the same level.
        player.stats[10] = 500;
        player.checkLevelUp();
        frames(10);
        player.rules.items.addElement(Equip.create(0, 20));
        new Screen().keyPressed(-6);
        player.equipped[0].grade = 3;
        Rules.addItem(1, 4);
        player.skills.levels[0][2] = 2;
        // skillKeyBindings is static, so the finally block puts slot 3 back for later tests.
        PlayerUnit.skillKeyBindings[3] = -1;
        // Holding 2048 for two frames starts the buff, whose timer the loaded player must match.
        press(2048);
        frames(2);
        release(2048);
        int attack = player.stats[22];
        int timer = player.buffTimers[3];
        try {
            Game.saveGame();
            // Unlike newStage, this Stage is built without deleting the record, so it should read
            // the save just written.
            new Stage();
            PlayerUnit loaded = Game.player;
            assertNotSame(player, loaded);
            assertEquals(300, loaded.getX());
            assertEquals(150, loaded.getY());
            assertEquals(player.stats[9], loaded.stats[9]);
            assertEquals(attack, loaded.stats[22]);
            assertEquals(1, loaded.equipped[0].itemIndex);
            assertEquals(3, loaded.equipped[0].grade);
            assertEquals(5, loaded.rules.items.size());
            assertEquals(9, Rules.consumables[1].count);
            // The buff used one of the starting 10, leaving 9.
            assertEquals(9, Rules.consumables[2].count);
            assertEquals(2, loaded.skills.levels[0][2]);
            assertEquals(-1, PlayerUnit.skillKeyBindings[3]);
            assertEquals(timer, loaded.buffTimers[3]);
            assertTrue(loaded.hasFlag(PlayerUnit.SHIELD));
            assertTrue(loaded.getSkillCooldown(1) > 0);
            assertFalse(Settings.tutorialPaused);
        } finally {
            PlayerUnit.skillKeyBindings[3] = 3;
        }
    }

    @Test
    public void aPlayerSavedWithoutHpComesBackAlive() throws Exception {
        // The player is saved with stats[5] at 0, DEAD set and ACTIVE cleared; the loaded one
        // should have 100 HP, props[3] of 0 and be ACTIVE and SOLID.
        player.stats[5] = 0;
        player.setFlag(Entity.DEAD);
        player.clearFlag(Entity.ACTIVE);
        Game.saveGame();
        new Stage();
        assertEquals(100, Game.player.stats[5]);
        assertEquals(0, Game.player.props[3]);
        assertTrue(Game.player.hasFlag(Entity.ACTIVE | Entity.SOLID));
    }
}
