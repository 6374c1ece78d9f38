/*
 * Checks equipment swaps and their stat bonuses, quick items that run out and then wait, a buff
 * that ends after five seconds, and regeneration once a second. Most tests call keepOnly(new
 * int[0]), so no enemy changes the numbers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemTest extends GameTestBase {
    @Test
    public void theSoftKeyChangesWeaponAndItsBonus() {
        int attack = player.stats[22];
        // Starting from the 29 that StartTest expects, the weapon change should take away 5 and
        // add 9, which gives 33.
        new Screen().keyPressed(-6);
        assertEquals(1, player.equipped[0].itemIndex);
        assertEquals(attack - 5 + 9, player.stats[22]);
        assertEquals(1 << 8, player.partFrames[2]);
        // Equipping id 8 should only change max HP, from 222 to 227, and leave stats[22] alone.
        player.equipItemById(8);
        assertEquals(attack - 5 + 9, player.stats[22]);
        assertEquals(222 - 10 + 15, player.getMaxHp());
        player.equipFromInventory(0);
        assertEquals(attack - 5 + 9, player.stats[22]);
        assertEquals(5, player.rules.items.size());
    }

    @Test
    public void quickItemsAreUsedUpAndWait() {
        keepOnly(new int[0]);
        Rules.consumables[0].count = 2;
        player.stats[65] = 0;
        player.stats[5] = 100;
        // The first tap raises 100 to 160 and uses one of the two items; a second tap right away
        // should have no effect, because the item is still waiting.
        tap(1024);
        assertEquals(160, player.stats[5]);
        assertEquals(1, Rules.consumables[0].count);
        player.stats[5] = 100;
        tap(1024);
        assertEquals(100, player.stats[5]);
        frames(5 * Clock.fps);
        tap(1024);
        assertEquals(0, Rules.consumables[0].count);
        player.stats[5] = 100;
        // By now the count is 0, so even a key held after the wait gives no healing.
        frames(5 * Clock.fps);
        press(1024);
        frames(1);
        assertEquals(100, player.stats[5]);
    }

    @Test
    public void aBuffStartsAndEnds() {
        keepOnly(new int[0]);
        // Tapping 2048 should turn on SHIELD, change stats[16] from 4 to 6 and stats[70] from 0 to
        // 2, and take the count from 10 to 9; five seconds later both stats go back.
        tap(2048);
        assertTrue(player.hasFlag(PlayerUnit.SHIELD));
        assertEquals(6, player.stats[16]);
        assertEquals(2, player.stats[70]);
        assertEquals(9, Rules.consumables[2].count);
        frames(5 * Clock.fps);
        assertFalse(player.hasFlag(PlayerUnit.SHIELD));
        assertEquals(4, player.stats[16]);
        assertEquals(0, player.stats[70]);
    }

    @Test
    public void regenerationComesOnceASecond() {
        keepOnly(new int[0]);
        player.stats[5] = 100;
        player.stats[7] = 50;
        player.stats[75] = 50;
        // After fps minus 1 frames nothing has changed yet; the next frame adds 1 to stats 5, 7
        // and 75 all together.
        frames(Clock.fps - 1);
        assertEquals(100, player.stats[5]);
        frames(1);
        assertEquals(101, player.stats[5]);
        assertEquals(51, player.stats[7]);
        assertEquals(51, player.stats[75]);
    }
}
