import javax.microedition.lcdui.game.GameCanvas;

/**
 * Wraps the canvas so callers can request a repaint without holding the canvas itself.
 */
final class CanvasRepainter {

    private GameCanvas canvas;

    public CanvasRepainter(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void repaint() {
        canvas.repaint();
    }
}
