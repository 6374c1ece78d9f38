import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the Screen and runs the loop; the player is saved when the MIDlet is
 * paused or ends, and the music stops and starts with it.
 */
public final class GameMIDlet extends MIDlet {
    private Screen screen;

    protected void startApp() {
        // startApp() runs again after every resume, so the game is built only once.
        if(screen == null) {
            try {
                // A failure here is printed and start-up continues.
                new Stage();
            } catch(Exception e) {
                e.printStackTrace();
            }
            screen = new Screen();
            Display.getDisplay(this).setCurrent(screen);
            AudioPlayer.setVolume(Settings.volume);
            AudioPlayer.play(0);
            Clock.running = true;
            new Thread(new Clock()).start();
        } else {
            AudioPlayer.resume();
        }
        Game.paused = false;
    }

    protected void pauseApp() {
        // Pausing first makes Game.update() stop stepping the game before the save.
        Game.paused = true;
        AudioPlayer.pause();
        save();
    }

    protected void destroyApp(boolean unconditional) {
        // The loop ends after its current step. The save still runs.
        Clock.running = false;
        AudioPlayer.stop();
        save();
    }

    private void save() {
        try {
            Game.saveGame();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
