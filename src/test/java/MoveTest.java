/*
 * Drives the player with movement bits and checks the move state in props[3], the facing
 * direction, the position, stopping at a wall, the camera following, and a sprint started by a
 * double tap.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoveTest extends GameTestBase {
    @Test
    public void arrowsMoveThePlayerUntilAWall() {
        keepOnly(new int[0]);
        int x = player.getX();
        // Holding 8 moves 4 pixels per frame, so 5 frames give x plus 20; props[3] is 3 while the
        // key is held, 10 on the first frame after release and 0 within ten more frames.
        press(8);
        frames(5);
        assertEquals(3, player.props[3]);
        assertEquals(0, player.getDirection());
        assertEquals(x + 5 * 4, player.getX());
        release(8);
        frames(1);
        assertEquals(10, player.props[3]);
        frames(10);
        assertEquals(0, player.props[3]);
        // the wall column 14 starts at x 224, rows 6 to 13
        player.setPosition(200, 150);
        press(8);
        frames(20);
        assertTrue(player.getX() < 224);
        assertTrue(player.getX() > 215);
        // The camera should stay 120 pixels behind the player's x.
        assertEquals(player.getX() - 120, Camera.getX());
        release(8);
    }

    @Test
    public void twoArrowsMoveDiagonally() {
        keepOnly(new int[0]);
        int x = player.getX();
        int y = player.getY();
        // Bits 1 and 8 together should give direction 4, with x going up and y going down.
        press(1 | 8);
        frames(3);
        assertEquals(4, player.getDirection());
        assertTrue(player.getX() > x && player.getY() < y);
    }

    @Test
    public void doubleTapSprintsAndHitsOnTheWay() {
        // Enemy 1 stands 30 pixels ahead with a cooldown of 100 while the player sprints through
        // it.
        keepOnly(new int[] {1});
        Enemy enemy = (Enemy)Game.entities[1];
        enemy.setPosition(player.getX() + 30, player.getY());
        enemy.cooldown = 100;
        int x = player.getX();
        // Tap, one idle frame, then tap again makes state 11; the first tap's 4 pixels plus 40
        // from the sprint give x plus 44.
        tap(8);
        frames(1);
        tap(8);
        assertEquals(11, player.props[3]);
        frames(10);
        assertEquals(x + 4 + 40, player.getX());
        assertTrue(enemy.stats[5] < enemy.getMaxHp());
    }
}
