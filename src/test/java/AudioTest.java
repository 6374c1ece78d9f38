import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/**
 * The music as the MIDlet plays it: the stage's track loops, pauses and resumes with the MIDlet
 * and is let go when it ends; game over plays its sound once.
 */
public class AudioTest extends GameTestBase {
    private GameMIDlet midlet = new GameMIDlet();

    @After
    public void end() throws Exception {
        // Lets the player go, so no music runs on into the next test.
        midlet.destroyApp(true);
        // the loop's thread sees it has stopped
        Thread.sleep(100);
    }

    @Test
    public void stageTrackLoopsAndPausesWithTheMidlet() throws Exception {
        midlet.startApp();
        assertTrue(AudioPlayer.isState(Player.STARTED));
        // the track lasts a second
        Thread.sleep(1500);
        assertTrue(AudioPlayer.isState(Player.STARTED));
        midlet.pauseApp();
        // Pausing keeps the player prefetched, ready to start again.
        assertTrue(AudioPlayer.isState(Player.PREFETCHED));
        midlet.startApp();
        assertTrue(AudioPlayer.isState(Player.STARTED));
        AudioPlayer.play(-1);
        assertTrue(AudioPlayer.isState(Player.STARTED));
        midlet.destroyApp(true);
        assertTrue(AudioPlayer.isPlayerNull());
        // After destroyApp there is nothing left to resume.
        assertFalse(AudioPlayer.resume());
    }

    @Test
    public void gameOverPlaysItsSoundOnce() throws Exception {
        midlet.startApp();
        Game.gameOver();
        assertTrue(AudioPlayer.isState(Player.STARTED));
        // the sound lasts half a second
        Thread.sleep(1000);
        assertTrue(AudioPlayer.isState(Player.CLOSED));
    }
}
