/*
 * Checks the star and hash keys in play. newGame leaves the canvas paused while the level builds,
 * so each test starts from a stopped canvas: star resumes it, and hash opens a pause menu with
 * Continue first, the next entry starting a new game, the one after going back to the main menu,
 * and up wrapping round to exit. One test leaves a game while its level is still loading and
 * checks that the next game still reaches play.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import norsarix.GameController;

import static game.Phone.*;
import static org.junit.Assert.*;

public class PauseTest {
    @Test
    public void starPausesAndResumesInPlace() {
        GameController game = newGame();
        GameMIDlet phone = game();
        assertEquals(3, phone.canvas.state);
        // Two captures of a paused canvas match; after star they differ, so the canvas runs frames
        // on its own.
        assertArrayEquals("a paused game stands still", screen(), screen());
        press(STAR);
        assertFalse(phone.canvas.paused);
        assertFalse("the game runs on", java.util.Arrays.equals(screen(), screen()));
        assertEquals(1, game.level);
    }

    @Test
    public void hashOpensThePauseMenuAndContinueResumes() {
        newGame();
        GameMIDlet phone = game();
        // Star resumes first so hash is pressed during play; the pause menu then shares state 1
        // with the main menu, as mode 99.
        press(STAR);
        press(HASH);
        assertEquals(1, phone.canvas.state);
        assertEquals(99, phone.canvas.scene.mode);
        assertEquals("Continue", phone.canvas.gameConfig.menuItems[0]);
        press(FIRE);
        assertEquals(3, phone.canvas.state);
        assertFalse(phone.canvas.paused);
    }

    @Test
    public void pauseMenuNewGameStartsAgainFromLevelOne() {
        GameController game = newGame();
        GameMIDlet phone = game();
        // Gold is spent down first so the 2500 after a new game shows a reset, not what the last
        // game left.
        game.gold = 10;
        press(HASH);
        press(DOWN);
        press(FIRE);
        assertEquals(3, phone.canvas.state);
        assertEquals(1, game.level);
        assertEquals(2500, game.gold);
    }

    @Test
    public void pauseMenuMainMenuLeavesTheGame() {
        newGame();
        GameMIDlet phone = game();
        press(HASH);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(1, phone.canvas.state);
        assertEquals(0, phone.canvas.scene.mode);
        // Leaving for the main menu drops the gameplay object, not just the screen.
        assertNull(phone.canvas.gameplay);
    }

    @Test
    public void aGameLeftWhileItsLevelIsBuildingLetsTheNextGameReachPlay() {
        GameMIDlet phone = menu();
        press(FIRE);
        press(FIRE);
        press(HASH);
        // Fire, fire and hash leave the game while gameCtrl is still in state 2, the loading
        // state.
        assertEquals("left while building", 2, phone.canvas.gameCtrl.state);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        GameController game = newGame();
        // framesUntil fails after 60 seconds if the new game never leaves loading.
        framesUntil("the play field", () -> game.state == 3);
    }

    @Test
    public void pauseMenuExitEndsTheMidlet() {
        newGame();
        GameMIDlet phone = game();
        press(HASH);
        press(UP);
        press(FIRE);
        assertNotSame(phone, MIDletBridge.getCurrentMIDlet());
    }
}
