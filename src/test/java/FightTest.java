/*
 * Fights one enemy placed beside the player, through frames and direct calls. Checks combo damage
 * and a kill with its level up, the level cap, enemy strikes, the shield, death reaching game
 * state 5, and the boss HP bar's colours.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FightTest extends GameTestBase {
    private Enemy enemyBeside(int dx) {
        // Keeps only entity 1, an Enemy, and sets it dx pixels right of the player on the same
        // row.
        keepOnly(new int[] {1});
        Enemy enemy = (Enemy)Game.entities[1];
        enemy.setPosition(player.getX() + dx, player.getY());
        return enemy;
    }

    @Test
    public void comboHurtsKillsAndLevelsUp() {
        Enemy enemy = enemyBeside(20);
        enemy.cooldown = 1000;
        enemy.stats[5] = 50;
        player.stats[10] = 80;
        // 16384 is the fire key's bit from Screen.
        press(16384);
        for(int i = 0; i < 20 && enemy.stats[5] == 50; i++)
            frames(1);
        assertEquals(5, player.props[3]);
        assertEquals(50 - 27, enemy.stats[5]);
        assertEquals(6, enemy.props[3]);
        assertEquals(1, PlayerUnit.COMBO);
        for(int i = 0; i < 30 && !enemy.hasFlag(Entity.DEAD); i++)
            frames(1);
        assertEquals(2, PlayerUnit.COMBO);
        // The 80 experience set above is enough for the kill to raise stats[9] to 2.
        assertEquals(2, player.stats[9]);
        assertEquals(13, player.props[3]);
        frames(20);
        assertTrue(enemy.hasFlag(Entity.REMOVED));
        release(16384);
    }

    @Test(timeout = 5000)
    public void levelsStopAtTheCap() {
        player.setLevel(98);
        // Far more experience than needed still stops at level 99.
        player.stats[10] = 200000;
        assertEquals(99, player.checkLevelUp());
        assertEquals(99, player.stats[9]);
    }

    @Test
    public void enemyStrikesHurtAndTheThirdKnocksDown() {
        Enemy enemy = enemyBeside(20);
        enemy.comboIndex = 1;
        int hp = player.stats[5];
        int seen = 0;
        for(int i = 0; i < 40 && player.props[3] != 12; i++) {
            frames(1);
            // Each player state seen sets its bit, so state 6, hurt, can be checked after the
            // loop.
            seen |= 1 << player.props[3];
        }
        assertTrue(player.stats[5] < hp);
        assertTrue((seen & 1 << 6) != 0);
        assertEquals(12, player.props[3]);
    }

    @Test
    public void shieldTakesNoDamageAndDeathEndsTheGame() {
        Enemy enemy = enemyBeside(20);
        Hitbox hitbox = new Hitbox();
        hitbox.enabled = true;
        hitbox.box = enemy.getBodyBox();
        assertTrue(player.canReachTarget(hitbox));
        player.setFlag(PlayerUnit.SHIELD);
        // With the shield flag the hit still counts, but HP stays at its maximum.
        assertTrue(player.tryHitUnit(enemy));
        assertEquals(player.getMaxHp(), player.stats[5]);
        player.clearFlag(PlayerUnit.SHIELD);
        player.stats[5] = 1;
        player.tryHitUnit(enemy);
        assertEquals(8, player.props[3]);
        assertFalse(player.canReachTarget(hitbox));
        frames(10);
        // Ten frames after the death state, Game.state reaches 5; Stage starts it at 4.
        assertEquals(5, Game.state);
    }

    @Test
    public void bossHpIsDrawnInLayers() {
        Mount mount = (Mount)Game.entities[4];
        mount.stats[5] = 2500;
        player.target = mount;
        Image image = Image.createImage(240, 320);
        Game.graphics = image.getGraphics();
        player.drawTargetHp(Game.graphics);
        int[] rgb = new int[2];
        // Both points lie in layout 2's boss bar, box 3 {60, 36, 172, 8}. Its left and right ends
        // show different colours for the layered HP.
        image.getRGB(rgb, 0, 1, 62, 38, 1, 1);
        image.getRGB(rgb, 1, 1, 200, 38, 1, 1);
        assertEquals(16745728, rgb[0] & 0xffffff);
        assertEquals(14286848, rgb[1] & 0xffffff);
    }
}
