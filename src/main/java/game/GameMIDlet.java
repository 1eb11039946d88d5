package game;

import util.GameConfig;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it sets up the device from the manifest and shows the game canvas.
 * It also holds what outlives a game: the top five scores and the player's details for the
 * global scorecard.
 */
public final class GameMIDlet extends MIDlet {
    public Display display;
    public GameCanvas canvas;
    public String country;
    /**
     * Five places, zero-filled, kept highest first by Form.storeScore.
     */
    public int[] topScores = new int[5];
    public String playerName;
    public String playerEmail;

    protected void startApp() {
        // startApp runs again after a pause; the display, config and canvas are built only on the
        // first call.
        if (canvas == null) {
            display = Display.getDisplay(this);
            GameConfig config = new GameConfig();
            config.setDevice(getAppProperty("Device-Model"));
            config.setGameId(getAppProperty("Game-Id"));
            canvas = new GameCanvas(this, config);
            // The game draws the whole 240x320 screen, soft-key band included.
            canvas.setFullScreenMode(true);
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
