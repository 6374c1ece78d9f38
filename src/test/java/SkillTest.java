/*
 * Checks that skills cost stats[75] and then wait out a cooldown, that keys are refused until
 * their condition holds, the guard and dash chain, and the shading of the attack bar, which is
 * read back from a pixel of the screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SkillTest extends GameTestBase {
    @Test
    public void aSkillCostsAndWaitsForItsCooldown() {
        keepOnly(new int[0]);
        player.stats[67] = 0;
        // The first tap of 32 enters state 5 with comboIndex 3 and takes stats[75] from 100 to 80;
        // a second tap during the cooldown changes neither.
        tap(32);
        assertEquals(5, player.props[3]);
        assertEquals(3, player.comboIndex);
        assertEquals(80, player.stats[75]);
        frames(10);
        assertEquals(0, player.props[3]);
        tap(32);
        assertEquals(0, player.props[3]);
        assertEquals(80, player.stats[75]);
        // the skill's box is shaded while the cooldown runs
        player.drawAttackBar(screen.getGraphics(), 0, new short[] {20, 20, 24, 24});
        int[] rgb = new int[1];
        // One pixel inside the drawn box is read back, and its red channel must be within 40 of
        // zero.
        screen.getRGB(rgb, 0, 1, 30, 42, 1, 1);
        assertEquals(0, rgb[0] >> 16 & 0xff, 40);
        frames(3 * Clock.fps);
        // Three seconds later the skill works again and costs another 20, leaving 60.
        tap(32);
        assertEquals(5, player.props[3]);
        assertEquals(60, player.stats[75]);
    }

    @Test
    public void keysThatWantTheirCondition() {
        keepOnly(new int[0]);
        // With this skill's level at 0, tapping 64 does nothing and costs no stats[7].
        player.skills.levels[0][1] = 0;
        int mp = player.stats[7];
        tap(64);
        assertEquals(0, player.props[3]);
        assertEquals(mp, player.stats[7]);
        // While BLOCK is set, 32 is refused and stats[75] stays at 100.
        player.setFlag(PlayerUnit.BLOCK);
        tap(32);
        assertEquals(0, player.props[3]);
        assertEquals(100, player.stats[75]);
        tap(512);
        assertEquals(0, player.props[3]);
        // 512 is refused until stats[13] is 14 and a frame has passed; after that it gives state
        // 18.
        player.stats[13] = 14;
        frames(1);
        tap(512);
        assertEquals(18, player.props[3]);
    }

    @Test
    public void guardTurnsAStrikeIntoChargeAndDashStopsAtTheWall() {
        keepOnly(new int[] {1});
        Enemy enemy = (Enemy)Game.entities[1];
        enemy.cooldown = 1000;
        // The enemy is 30 pixels to the left and has a long cooldown; guarding with 16 gives state
        // 15.
        player.setPosition(150, 200);
        enemy.setPosition(120, 200);
        tap(16);
        assertEquals(15, player.props[3]);
        int hp = player.stats[5];
        // The strike is expected to miss with no HP lost, and guard should move to state 16.
        assertFalse(player.tryHitUnit(enemy));
        assertEquals(hp, player.stats[5]);
        assertEquals(16, player.props[3]);
        // a buff's damage bonus outlasts the dash
        player.stats[32] = 120;
        // The dash gives state 17 and costs 10 of stats[75]; the loop waits at most ten frames for
        // it to end.
        tap(16384);
        assertEquals(17, player.props[3]);
        assertEquals(90, player.stats[75]);
        for(int i = 0; i < 10 && player.props[3] == 17; i++)
            frames(1);
        // the wall at x 224: the probe at 230 ends the dash 10 pixels short of it
        assertEquals(220, player.getX());
        assertEquals(120, player.stats[32]);
        assertEquals(16, player.props[3]);
        // After the dash ends, the test waits for state 0, then 12 more frames, then checks that
        // the player is drawn on each of the next 8 frames.
        for(int i = 0; i < 60 && player.props[3] != 0; i++)
            frames(1);
        assertEquals(0, player.props[3]);
        frames(12);
        for(int i = 0; i < 8; i++) {
            frames(1);
            assertTrue(player.visible);
        }
    }

    @Test
    public void aDashThatLevelsUpStopsGlowingAfterwards() {
        keepOnly(new int[] {1});
        Enemy enemy = (Enemy)Game.entities[1];
        enemy.cooldown = 1000;
        // An enemy with 1 HP and stats[10] set to 89 make the dash's hit give a level-up, after
        // which the dash ends in state 13 instead of 16.
        enemy.stats[5] = 1;
        player.stats[10] = 89;
        player.setPosition(60, 200);
        enemy.setPosition(150, 200);
        tap(16);
        player.tryHitUnit(enemy);
        tap(16384);
        for(int i = 0; i < 10 && player.props[3] == 17; i++)
            frames(1);
        assertEquals(13, player.props[3]);
        for(int i = 0; i < 60 && player.props[3] != 0; i++)
            frames(1);
        frames(12);
        for(int i = 0; i < 8; i++) {
            frames(1);
            assertTrue(player.visible);
        }
    }
}
