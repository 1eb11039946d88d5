package game;

import java.io.InputStream;

import util.GameConfig;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Keeps a finished game's score in the top five and, for the global scorecard, asks the player's
 * name and e-mail and sends them with the country and the score to the backend.
 */
public final class Form extends javax.microedition.lcdui.Form implements CommandListener, Runnable {
    /**
     * Must be called before the form is shown: storeScore and run read the score and flag set
     * here.
     */
    private final GameMIDlet midlet;
    final TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    final TextField emailField = new TextField("E-mail", "", 50, TextField.EMAILADDR);
    final Command submitCommand = new Command("Submit", Command.OK, 1);
    final Command backCommand = new Command("Back", Command.BACK, 1);
    private boolean global;
    private int score;

    public Form(GameMIDlet midlet) {
        super("Submit your score");
        this.midlet = midlet;
        append(nameField);
        append(emailField);
        addCommand(submitCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void setup(boolean global, int score) {
        this.global = global;
        this.score = score;
    }

    /** Puts the score into the top five, highest first; the lowest drops out. */
    public void storeScore() {
        int[] top = midlet.topScores;
        for (int i = 0; i < top.length; i++) {
            // Strictly greater, so a score equal to a kept one goes below it, and a score not
            // above any of the five is not kept.
            if (score > top[i]) {
                // Shifts the entries from i down one place; the last falls off. With {500, 300, 0,
                // 0, 0}, a 400 gives {500, 400, 300, 0, 0}.
                System.arraycopy(top, i, top, i + 1, top.length - i - 1);
                top[i] = score;
                return;
            }
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == submitCommand) {
            // Kept on the MIDlet even when only the local list is updated.
            midlet.playerName = nameField.getString();
            midlet.playerEmail = emailField.getString();
            storeScore();
            if (global) {
                // Sent on its own thread so the phone's event thread is not held by the network.
                new Thread(this).start();
            }
        }
        // Submit and Back both end on menu scene 0; Back neither keeps nor sends the score.
        midlet.canvas.scene.setScene(0);
        midlet.display.setCurrent(midlet.canvas);
    }

    /** Sends the score beside the scorecard's globalhighscore1.asp. */
    public void run() {
        HttpConnection conn = null;
        try {
            // Name, e-mail and country are percent-encoded; the game id and the int score go in as
            // they are.
            String url = "http://www.pinegate.example/backend/submitscore.asp?game=" + GameConfig.gameId +
                         "&name=" + Scorecard.encodeParam(midlet.playerName) +
                         "&email=" + Scorecard.encodeParam(midlet.playerEmail) +
                         "&country=" + Scorecard.encodeParam(midlet.country) +
                         "&score=" + score;
            conn = (HttpConnection) Connector.open(url);
            InputStream in = conn.openInputStream();
            // The reply is read to its end and dropped; only the request matters.
            while (in.read() != -1) {
            }
            in.close();
        } catch (Exception e) {
            // A failure is only printed; the player is not told and the score is not sent again.
            e.printStackTrace();
        } finally {
            // Close has its own try so a failing close stays inside this thread.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
