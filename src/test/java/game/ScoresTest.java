package game;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import backend.Backend;

import static game.Phone.*;
import static org.junit.Assert.*;

public class ScoresTest {
    /**
     * One server for the whole class; started once before the tests and stopped after.
     */
    static HttpServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 asks for any free port, read back for the proxy.
        backend = new Backend().start(0);
        proxyTo(backend.getAddress().getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop(0);
    }

    /**
     * Both properties are process-wide, so they steer every later request until set again.
     */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** What the backend answers, asked as the game asks it. */
    static String backend(String page) throws Exception {
        // With a proxy set the full URL goes to the proxy, which is the Backend here, so the host
        // name in it never has to exist.
        try (InputStream in = new URL("http://www.pinegate.example/backend/" + page).openStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body has
            // none, hence "".
            Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return text.hasNext() ? text.next() : "";
        }
    }

    /** The submit prompt after a game that ended with the score. */
    static GameMIDlet prompt(int score) {
        // Sets the score the prompt will use and jumps to scene 7, the prompt the game-over panel
        // leads to, instead of playing a game out.
        final GameMIDlet game = menu();
        game.canvas.gameCtrl.score = score;
        onPhone(() -> game.canvas.scene.setScene(7));
        return game;
    }

    static boolean kept(GameMIDlet game, int score) {
        // A score of 0 would match empty slots, so the tests use distinct five-digit scores.
        for (int top : game.topScores) {
            if (top == score) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noKeepsTheScoreInTopScoreAndReturnsToTheMenu() {
        GameMIDlet game = prompt(90001);
        // Hash answers no: the score is still kept in the table, but nothing is sent.
        press(HASH);
        assertEquals(1, game.canvas.state);
        assertEquals(0, game.canvas.scene.mode);
        assertTrue(kept(game, 90001));
    }

    @Test
    public void yesPicksACountryAndSubmitKeepsAndSendsTheScore() throws Exception {
        final GameMIDlet game = prompt(90002);
        // Star answers yes and opens the country picker as canvas state 10.
        press(STAR);
        assertEquals(10, game.canvas.state);
        CountrySelector countries = game.canvas.countrySelector;
        // Left from group 0 wraps to 25 and two rights come round to 1; up from that group's first
        // item wraps to its last, "other", and two downs wrap to its first and then second item,
        // which fire picks.
        press(LEFT);
        assertEquals("a wraps to z", 25, countries.selectedGroup);
        press(RIGHT);
        press(RIGHT);
        assertEquals(1, countries.selectedGroup);
        press(UP);
        assertEquals("the first wraps to the last", "other", countries.countries[1][countries.selectedItem]);
        press(DOWN);
        press(DOWN);
        final Form form = game.canvas.form;
        press(FIRE);
        assertEquals("Bangladesh", game.country);
        waitFor("the form", () -> game.display.getCurrent() == form);
        form.nameField.setString("Ann Lee");
        form.emailField.setString("ann@example.org");
        // Called on the phone thread as the platform would call it, so the form's command runs
        // where the game's keys run.
        onPhone(() -> form.commandAction(form.submitCommand, form));
        waitFor("the canvas", () -> game.display.getCurrent() == game.canvas);
        assertEquals(0, game.canvas.scene.mode);
        assertTrue(kept(game, 90002));
        // Form.run sends on a thread of its own, so the page is polled until the entry shows; a
        // failed fetch counts as not yet.
        waitFor("the backend to take it", () -> {
            try {
                return backend("globalhighscore1.asp?game=pinegate").contains("Ann Lee 90002");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void backLeavesTheFormForTheMenuAndSendsNothing() throws Exception {
        final GameMIDlet game = prompt(90003);
        press(STAR);
        press(FIRE);
        final Form form = game.canvas.form;
        waitFor("the form", () -> game.display.getCurrent() == form);
        onPhone(() -> form.commandAction(form.backCommand, form));
        waitFor("the canvas", () -> game.display.getCurrent() == game.canvas);
        assertEquals(0, game.canvas.scene.mode);
        // Back skips storeScore, so unlike the prompt's no, the score is not even kept locally.
        assertFalse(kept(game, 90003));
        assertFalse(backend("globalhighscore1.asp?game=pinegate").contains("90003"));
    }

    @Test
    public void topScoreKeepsTheFiveHighestFirst() {
        GameMIDlet game = game();
        // A fresh table so scores from earlier tests don't take slots.
        game.topScores = new int[5];
        Form form = new Form(game);
        // Trace: 300, then 100 under it, 500 pushes both down, 200 and 400 slot in, 600 takes the
        // top and drops 100, and 50 beats no slot so storeScore leaves the table alone.
        for (int score : new int[] {300, 100, 500, 200, 400, 600, 50}) {
            form.setup(false, score);
            form.storeScore();
        }
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, game.topScores);
    }

    @Test
    public void globalScorecardShowsTheBackendsScoresHighestFirstAndScrolls() throws Exception {
        // Sent straight to the backend so the card has at least two rows, with 999999 above
        // anything the other tests send; rows start with their rank, hence "2 ".
        backend("submitscore.asp?game=pinegate&name=Low&email=l&country=Peru&score=10");
        backend("submitscore.asp?game=pinegate&name=Top&email=t&country=Peru&score=999999");
        GameMIDlet game = openScorecard();
        assertTrue(game.canvas.loader.scores[0].endsWith("Top 999999"));
        assertTrue(game.canvas.loader.scores[1].startsWith("2 "));
        press(DOWN);
        assertEquals(1, game.canvas.loader.scrollIndex);
        // Paints the scrolled card, so drawing at scrollIndex 1 must not throw.
        screen();
        press(UP);
        assertEquals(0, game.canvas.loader.scrollIndex);
        press(FIRE);
        assertEquals(0, game.canvas.scene.mode);
    }

    @Test
    public void globalScorecardSaysSoWhenTheBackendCannotBeReached() throws Exception {
        // Binding a socket and closing it leaves a port nobody listens on, so the load fails and
        // scores stays null; the card must still paint.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        try {
            GameMIDlet game = openScorecard();
            assertNull(game.canvas.loader.scores);
            screen();
        } finally {
            // Set back even if an assertion fails, or every later test would lose the backend.
            proxyTo(backend.getAddress().getPort());
        }
    }

    static GameMIDlet openScorecard() {
        final GameMIDlet game = menu();
        // Entry 4 opens mode 4; star there starts the load, and state -4 is the card once the load
        // has ended.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(4, game.canvas.scene.mode);
        press(STAR);
        waitFor("the scorecard", () -> game.canvas.state == -4);
        return game;
    }

    @Test
    public void scoresAreSplitAtDoubleTildes() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is split only at "~~": four tildes leave an empty piece between the first
            // and second score, stored as null, a single tilde stays inside "2 b~c 4", and the
            // slot after the last piece is null too.
            byte[] body = "1 a 5~~~~2 b~c 4".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        proxyTo(server.getAddress().getPort());
        try {
            Scorecard card = new Scorecard(game(), game().canvas.gameConfig, 45);
            card.loadScores();
            assertEquals(Arrays.asList("1 a 5", null, "2 b~c 4", null), Arrays.asList(card.scores).subList(0, 4));
        } finally {
            server.stop(0);
            proxyTo(backend.getAddress().getPort());
        }
    }

    @Test
    public void parametersArePercentEncodedAsUtf8() {
        // Letters, digits and -_.~ pass unchanged; space becomes %20, @ %40 and ü its two UTF-8
        // bytes; null is written as the four letters null.
        assertEquals("Ann%20Lee%40x.org-_.~%C3%BC", Scorecard.encodeParam("Ann Lee@x.org-_.~\u00fc"));
        assertEquals("null", Scorecard.encodeParam(null));
    }
}
