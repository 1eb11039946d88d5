package game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import norsarix.GameController;

import static org.junit.Assert.assertTrue;

/**
 * The phone for the tests: MicroEmulator with no window, running the game from its manifest as
 * the emulator's launcher would, and the keys of the 240x320 model.
 */
public final class Phone {
    /**
     * Arrows and fire are the negative codes the emulated keypad sends; STAR and HASH are the
     * characters '*' and '#'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, HASH = 35;

    private static Common emulator;
    private static GameMIDlet midlet;

    private Phone() {
    }

    /** The running game, started anew when there is none or the last one was ended. */
    public static synchronized GameMIDlet game() {
        // An ended MIDlet is no longer current, so the test after an exit gets a new one.
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            restart();
        }
        return midlet;
    }

    /** Starts a new game MIDlet and waits through the loading bar to the title image. */
    public static synchronized GameMIDlet restart() {
        // Built once per JVM and shared by every test class; each restart only starts a new
        // MIDlet.
        if (emulator == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fontManager;
                }

                public InputStream getResourceAsStream(String name) {
                    // Resources come from the test classpath, so the game's images load as from
                    // its own package.
                    return Phone.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            emulator = new Common(context);
            // Record store in memory, system class loader so the cast below to GameMIDlet holds, a
            // 240x320 screen, and the manifest that gives startApp its Device-Model and Game-Id.
            emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
                    "--resizableDevice", "240", "320", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF",
                    "game.GameMIDlet"})), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                    true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        // Loading runs on the phone's own thread; state 0 with a loaded image is the title.
        waitFor("the title image", () -> midlet.canvas.state == 0 && midlet.canvas.gameView.messageImage != null);
        // The frame that shows the title goes on to start the menu music; a player's key comes later.
        sleep(300);
        return midlet;
    }

    /** The main menu of the running game. */
    public static GameMIDlet menu() {
        final GameMIDlet game = game();
        // On the title FIRE opens the menu; from anywhere else the scene is set straight on the
        // event thread.
        if (game.canvas.state == 0) {
            press(FIRE);
        } else {
            onPhone(() -> game.canvas.scene.setScene(0));
        }
        return game;
    }

    /** Picks Start Game and passes the story; the canvas is then paused while the level builds. */
    public static GameController newGame() {
        GameMIDlet game = menu();
        press(FIRE);
        press(FIRE);
        press(STAR);
        // Paused, so frames() below is the only thing moving the game.
        assertTrue(game.canvas.paused);
        return game.canvas.gameCtrl;
    }

    /** Runs frames of the paused game as the canvas runs them: paint, then update. */
    public static void frames(int count) {
        // An off-screen image; what is painted is thrown away.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < count; i++) {
            midlet.canvas.gameplay.paint(g);
            midlet.canvas.gameplay.update();
        }
    }

    /**
     * Runs frames until the condition holds, 20 ms apart: faster than the phone's 80 ms, yet
     * enemies still wait their time at the spawn.
     */
    public static void framesUntil(String what, BooleanSupplier condition) {
        // A whole level can take a while, and its frames run only from here.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            frames(1);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static int canvasState() {
        return midlet.canvas.state;
    }

    public static int sceneMode() {
        return midlet.canvas.scene.mode;
    }

    /** What the canvas shows now. */
    public static int[] screen() {
        Image image = Image.createImage(240, 320);
        midlet.canvas.paint(image.getGraphics());
        // ARGB pixels, compared with Arrays.equals to tell whether the screen changed.
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** A key pressed on the phone's event thread, as the keypad sends it. */
    public static void press(final int key) {
        onPhone(() -> midlet.canvas.keyPressed(key));
    }

    /** A key let go; the game moves its cursor while an arrow is held. */
    public static void release(final int key) {
        onPhone(() -> midlet.canvas.keyReleased(key));
    }

    static void onPhone(Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        // Runs on the phone's event thread, as keys do; the latch makes the next assertion see the
        // action's effect.
        midlet.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                // Counted down even if the action throws, so the test does not sit out the full
                // wait.
                done.countDown();
            }
        });
        try {
            // A stuck event thread fails the test after 10 seconds instead of hanging it.
            assertTrue("the phone took the key", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 30 seconds for what the phone does on its own. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }
}
