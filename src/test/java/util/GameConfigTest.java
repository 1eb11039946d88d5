/*
 * Checks that a GameConfig whose bgmData is null ends up with no bgmPlayer once prepareBackground
 * runs.
 */
package util;

import org.junit.Test;

import static org.junit.Assert.*;

public class GameConfigTest {
    @Test
    public void backgroundMusicThatCannotBeLoadedLeavesTheGameWithoutMusic() {
        GameConfig config = new GameConfig();
        config.bgmData = null; // what readResource gives for a missing /s/bg.mid
        config.prepareBackground();
        assertNull(config.bgmPlayer);
    }
}
