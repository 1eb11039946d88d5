/*
 * Drives the menus through the headless phone: each test starts from the title or the main menu,
 * presses keys on the phone's event thread and checks the canvas state, the scene mode, the menu
 * labels or the painted pixels. Pages are told apart by comparing two screen captures, not by
 * reading what they draw, so a page counts as shown when its pixels differ from the menu's. The
 * start-game test then runs the paused game's frames by hand until level one reaches play.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import norsarix.GameController;
import util.GameConfig;

import static game.Phone.*;
import static org.junit.Assert.*;

public class MenuTest {
    @Test
    public void loadingEndsOnTheTitleAndFireOpensTheMenuWithMusic() {
        // restart always starts a new MIDlet, so this test sees the loading screen end on the
        // title rather than a menu left by an earlier test.
        GameMIDlet game = restart();
        assertEquals(240, GameConfig.screenWidth);
        assertNotNull(game.canvas.gameView.messageImage);
        // Fire on the title gives canvas state 1 with scene mode 0, and entry 2 reads "Sound off"
        // while soundMode is 1, the pair the sound test toggles.
        press(FIRE);
        assertEquals(1, game.canvas.state);
        assertEquals(0, game.canvas.scene.mode);
        assertEquals("Sound off", game.canvas.gameConfig.menuItems[2]);
        assertEquals(1, game.canvas.gameConfig.soundMode);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() {
        GameMIDlet game = menu();
        press(UP);
        // Up from the top entry wraps to index 6; two downs go through 0 to 1, so the list wraps
        // after seven entries.
        assertEquals(6, game.canvas.scene.selectedIndex);
        press(DOWN);
        press(DOWN);
        assertEquals(1, game.canvas.scene.selectedIndex);
    }

    @Test
    public void instructionsHaveTwoPagesAndFireGoesBack() {
        GameMIDlet game = menu();
        press(DOWN);
        press(FIRE);
        // Entry 1 opens mode 21, not 1, which is why it is not checked with
        // showsItsPageAndFireGoesBack.
        assertEquals(21, game.canvas.scene.mode);
        int[] first = screen();
        press(DOWN);
        assertFalse(java.util.Arrays.equals(first, screen()));
        press(UP);
        assertArrayEquals(first, screen());
        press(FIRE);
        assertEquals(0, game.canvas.scene.mode);
    }

    @Test
    public void soundEntryTogglesItsLabelAndTheMusic() {
        GameMIDlet game = menu();
        press(DOWN);
        press(DOWN);
        // Two downs reach the sound entry; each fire flips both the label and soundMode between 1
        // and 2.
        press(FIRE);
        assertEquals("Sound on", game.canvas.gameConfig.menuItems[2]);
        assertEquals(2, game.canvas.gameConfig.soundMode);
        press(FIRE);
        assertEquals("Sound off", game.canvas.gameConfig.menuItems[2]);
        assertEquals(1, game.canvas.gameConfig.soundMode);
    }

    /** Picks a menu entry, checks that its page shows, then fire goes back. */
    static void showsItsPageAndFireGoesBack(int entry) {
        // Holds only for entries whose scene mode equals their index, as 3 and 5 do.
        GameMIDlet game = menu();
        int[] menu = screen();
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(entry, game.canvas.scene.mode);
        assertFalse(java.util.Arrays.equals(menu, screen()));
        press(FIRE);
        assertEquals(0, game.canvas.scene.mode);
    }

    @Test
    public void topScoreShowsItsTableAndFireGoesBack() {
        showsItsPageAndFireGoesBack(3);
    }

    @Test
    public void aboutShowsItsTextAndFireGoesBack() {
        showsItsPageAndFireGoesBack(5);
    }

    @Test
    public void startGameTellsTheStoryThenLevelOneLoadsFliesOverAndAsksToProtect() {
        GameMIDlet game = menu();
        press(FIRE);
        // Start Game first shows the story as mode 10, two pages like the instructions.
        assertEquals(10, game.canvas.scene.mode);
        int[] first = screen();
        press(DOWN);
        assertFalse(java.util.Arrays.equals(first, screen()));
        press(UP);
        // Fire leaves the story and star follows, the same keys newGame uses, after which the
        // canvas is paused; the remaining steps therefore advance by running frames themselves.
        press(FIRE);
        press(STAR);
        GameController play = game.canvas.gameCtrl;
        assertEquals(1, play.level);
        // State 2 with a message image is the loading screen, then state 4 the fly-over, then
        // state 3 play, which opens on stage 7 and moves on to stage 1.
        framesUntil("the loading screen", () -> play.state == 2 && game.canvas.gameView.messageImage != null);
        framesUntil("the fly-over", () -> play.state == 4);
        framesUntil("the play field", () -> play.state == 3);
        assertEquals("the protect message", 7, play.stage);
        assertNotNull(game.canvas.gameView.messageImage);
        framesUntil("the build phase", () -> play.stage == 1);
    }

    @Test
    public void exitEndsTheMidlet() {
        GameMIDlet game = menu();
        // Up wraps to the last entry, exit; once the MIDlet ends the bridge reports a different
        // current MIDlet, the same check Phone.game uses to restart.
        press(UP);
        press(FIRE);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
