import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game's MIDlet: starting shows the game canvas and lets the Engine run, destroying
 * ends the frame loop.
 */
abstract class GameMidlet extends MIDlet {

    GameStarter starter;

    protected void startApp() {
        Display display = Display.getDisplay(this);
        display.setCurrent(display.getCurrent());
        Engine.setPaused(false);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        starter.running = false;
    }
}
