/**
 * Makes Texts.repainter for the loader's canvas and runs the frame thread: 15 ticks a second,
 * each an Engine tick, the loader's own step and a draw, while the Engine is not paused.
 */
final class GameStarter implements Runnable {

    volatile boolean running;
    private GameLoader loader;

    public GameStarter(GameMidlet midlet, GameLoader loader) {
        this.loader = loader;
        midlet.starter = this;
        Texts.repainter = new CanvasRepainter(loader);
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!Engine.paused) {
                tick();
            }
            long wait = 1000 / 15 - (System.currentTimeMillis() - start) + Engine.delay;
            Engine.delay = 0;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    final synchronized void tick() {
        Engine.tick();
        loader.update();
        loader.draw();
    }
}
