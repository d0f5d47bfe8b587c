import javax.microedition.lcdui.game.GameCanvas;

/**
 * Wraps the canvas so callers can request a repaint without holding the canvas itself.
 */
final class CanvasRepainter {

    private GameCanvas canvas;
    private boolean paused;

    public CanvasRepainter(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void repaint() {
        if (paused) {
            return;
        }
        canvas.repaint();
    }

    /**
     * Holds back repaint requests; the frame loop still draws every tick.
     */
    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }
}
