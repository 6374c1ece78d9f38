/**
 * The game loop's thread: runs Game.update() fps times a second while running.
 */
public final class Clock implements Runnable {
    public static int fps = 15;
    public static boolean running;

    public void run() {
        while(running) {
            long start = System.currentTimeMillis();
            Game.update();
            // Each frame lasts 1000 / fps ms, which is 66 ms at 15 fps. A late frame still sleeps
            // 1 ms, and an interrupt ends the loop.
            long wait = 1000 / fps - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch(InterruptedException e) {
                return;
            }
        }
    }
}
