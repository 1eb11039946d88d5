/*
 * Plays level one through the headless phone: each test starts a new game, runs frames until the
 * build phase, then builds, upgrades, moves or sells towers with the keypad and sends the wave
 * with '7'. The canvas stays paused, so frames run only when a test runs them and timings depend
 * on the sleeps between them. Cursor and tower places are column then row, while path entries hold
 * row first.
 */
package norsarix;

import gameobject.Unit;
import gameobject.Upgrade;

import org.junit.Before;
import org.junit.Test;

import static game.Phone.*;
import static org.junit.Assert.*;

public class PlayTest {
    /**
     * Key codes are the characters' own: '1' opens building, '0' the help box or a cancel, '7'
     * sends the wave.
     */
    static final int BUILD = '1', HELP = '0', WAVE = '7';

    GameController game;

    @Before
    public void playField() {
        game = newGame();
        // State 3 with stage 1 is the build phase after the protect message.
        framesUntil("the build phase after the fly-over", () -> game.state == 3 && game.stage == 1);
    }

    /** Holds an arrow until the cursor stands on the tile. */
    void moveCursorTo(int col, int row) {
        // Horizontal steps come before vertical ones.
        while (game.cursor.gridX != col || game.cursor.gridY != row) {
            int key = game.cursor.gridX < col ? RIGHT : game.cursor.gridX > col ? LEFT : game.cursor.gridY < row ? DOWN : UP;
            press(key);
            // The cursor moves while an arrow is held, so each step holds the key across a 160 ms
            // wait and one frame before letting go.
            sleep(160);
            frames(1);
            release(key);
        }
    }

    /** Buys a tower of the type and places it on the tile. */
    Upgrade build(int type, int col, int row) {
        moveCursorTo(col, row);
        press(BUILD);
        // Right picks the type by its index; the first fire buys, the second places it on the
        // cursor, and the newest tower is returned.
        for (int i = 0; i < type; i++) {
            press(RIGHT);
        }
        press(FIRE);
        press(FIRE);
        frames(1);
        return (Upgrade) game.towers.lastElement();
    }

    /** A floor tile beside the path, k tiles from the spawn. */
    int[] besidePath(int k) {
        // Path entries are row then column; the result is turned to column then row for
        // moveCursorTo.
        int row = game.path[k][0], col = game.path[k][1];
        int[][] around = {{row, col + 1}, {row, col - 1}, {row + 1, col}, {row - 1, col}};
        for (int[] tile : around) {
            // Bounds keep the search inside the 16 by 16 map, and 1 is the map value taken as
            // floor.
            if (tile[0] >= 0 && tile[0] < 16 && tile[1] >= 0 && tile[1] < 16 && game.map[tile[0]][tile[1]] == 1) {
                return new int[] {tile[1], tile[0]};
            }
        }
        throw new AssertionError("no floor beside the path");
    }

    @Test
    public void buildPicksATypeBuysItAndPlacesItOnTheCursor() {
        moveCursorTo(12, 11);
        press(BUILD);
        // Build opens mode 3 with subMode the chosen type; a fire buys for 800 and leaves mode 2
        // until the second fire places it at status 1.
        assertEquals(3, game.mode);
        press(RIGHT);
        assertEquals(1, game.subMode);
        press(LEFT);
        press(FIRE);
        assertEquals("bought, not placed yet", 2, game.mode);
        assertEquals(2500 - 800, game.gold);
        press(FIRE);
        assertEquals(1, game.mode);
        Upgrade tower = (Upgrade) game.towers.elementAt(0);
        assertEquals(1, tower.status);
        assertEquals(12, tower.gridX);
        assertEquals(11, tower.gridY);
    }

    @Test
    public void eachTowerOfATypeCostsMoreUntilTheVaultIsShort() {
        build(0, 12, 11);
        build(0, 13, 11);
        // Each tower of a type costs 500 more: 800, then 1300, leaving 400.
        assertEquals(2500 - 800 - 1300, game.gold);
        press(BUILD);
        press(FIRE);
        // The third would cost 1800, so buyBlocked is set, gold is untouched and the picker stays
        // open until 0 closes it.
        assertEquals("the third costs 1800", 1, game.buyBlocked);
        assertEquals(3, game.mode);
        assertEquals(400, game.gold);
        press(HELP);
        assertEquals(1, game.mode);
    }

    @Test
    public void buildOrZeroCancelsATowerNotYetPlaced() {
        press(BUILD);
        press(FIRE);
        // After buying, build or 0 both go back to mode 1 and leave no tower behind.
        press(BUILD);
        assertEquals(1, game.mode);
        assertEquals(0, game.towers.size());
        press(BUILD);
        press(FIRE);
        press(HELP);
        assertEquals(1, game.mode);
        assertEquals(0, game.towers.size());
    }

    @Test
    public void upgradeBuysALevelOfTheChosenStatWhileTheVaultHoldsItsPrice() {
        Upgrade tower = build(0, 12, 11);
        press(FIRE);
        // Fire on a placed tower opens mode 10 and fire again mode 5; down picks range, which
        // starts at level 1.
        assertEquals("Upgrade / Move / Sell", 10, game.mode);
        press(FIRE);
        assertEquals(5, game.mode);
        press(DOWN);
        press(FIRE);
        assertEquals("range", 2, tower.level);
        assertEquals(2500 - 800 - 800, game.gold);
        press(FIRE);
        // Range level 2 cost 800, leaving 900; level 3 would cost 1600, so the buy is blocked and
        // nothing changes.
        assertEquals("the next range level costs 1600", 1, game.buyBlocked);
        assertEquals(2, tower.level);
        assertEquals(900, game.gold);
    }

    @Test
    public void moveWalksTheTowerToTheCursorForFiveGoldATile() {
        Upgrade tower = build(0, 12, 11);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        // Right then fire picks move, mode 4.
        assertEquals(4, game.mode);
        moveCursorTo(13, 11);
        frames(1);
        int gold = game.gold;
        press(FIRE);
        // One tile costs 5 gold, paid at once; the tower walks at status 2 and is back at 1 when
        // it arrives, within 10 seconds.
        assertEquals(gold - 5, game.gold);
        assertEquals(2, tower.status);
        long end = System.currentTimeMillis() + 10000;
        while (tower.gridX != 13 && System.currentTimeMillis() < end) {
            sleep(100);
            frames(1);
        }
        assertEquals(13, tower.gridX);
        assertEquals(1, tower.status);
    }

    @Test
    public void sellRemovesTheTowerAndPaysItsSellValue() {
        build(0, 12, 11);
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        frames(1);
        int gold = game.gold;
        press(FIRE);
        // Two rights then fire sell: 400 plus 20 * 5, 500 in all, and the tower list empties.
        assertEquals("half of 800 and 20 a level", gold + 400 + 20 * 5, game.gold);
        assertEquals(0, game.towers.size());
        assertEquals(1, game.mode);
    }

    @Test
    public void zeroOpensAndClosesTheHelpBox() {
        press(HELP);
        // Mode 8 is the help box; 0 again closes it.
        assertEquals(8, game.mode);
        frames(1);
        press(HELP);
        assertEquals(1, game.mode);
    }

    @Test
    public void sevenSendsTheEnemiesAlongThePathAndOneReachingTheBaseTakesTwenty() {
        // Level one has ten enemies; the wave sets state 1 and they leave one at a time, the
        // second still at -1 when the first sets off.
        assertEquals(10, game.enemies.length);
        press(WAVE);
        assertEquals(1, game.state);
        Unit first = game.enemies[0];
        framesUntil("the first enemy to leave", () -> first.status == 1);
        assertEquals("a step each 2 * 45 - 2 ms", 88, first.frameDelay);
        assertEquals(-1, game.enemies[1].status);
        framesUntil("the first enemy to walk on", () -> first.index == 3);
        assertEquals(game.path[3][1], first.gridX);
        assertEquals(game.path[3][0], first.gridY);
        // A leak takes 20 from the base's 500, lowers enemyCount and pays nothing.
        framesUntil("the base to be hit", () -> game.base.hp < 500);
        assertEquals(480, game.base.hp);
        framesUntil("the leak to be counted", () -> game.enemyCount == 9);
        assertEquals("no gold for a leak", 2500, game.gold);
    }

    @Test
    public void bossLevelsWalkSlowestAndEveryFifteenthLevelFastest() {
        // The level is read as each enemy leaves: level 10 gives 240 ms, and switching to 15
        // mid-wave gives the next one 0.
        game.level = 10;
        press(WAVE);
        framesUntil("a boss to leave", () -> game.enemies[0].status == 1);
        assertEquals("2 * 40 + 180 - 2 * 10 ms", 240, game.enemies[0].frameDelay);
        game.level = 15;
        framesUntil("the next to leave", () -> game.enemies[1].status == 1);
        assertEquals("2 * 15 - 2 * 15 ms", 0, game.enemies[1].frameDelay);
    }

    @Test
    public void aTowerKillsAnEnemyForItsReward() {
        // A type-1 tower beside path tile 3 kills before the base is touched; level one pays 5
        // gold and 5 points.
        int[] tile = besidePath(3);
        build(1, tile[0], tile[1]);
        int gold = game.gold;
        press(WAVE);
        framesUntil("a kill", () -> game.enemyCount < 10);
        assertTrue(game.base.hp == 500);
        assertEquals("level 1 pays 5", gold + 5, game.gold);
        assertEquals(5, game.score);
    }

    /** The first enemy, set walking on a tile beside the tower's. */
    Unit enemyBeside(Upgrade tower) {
        // The wave is sent so enemies exist; the first is then set walking with 1000 hp one tile
        // right of the tower, so range and damage are checked off the path.
        press(WAVE);
        Unit enemy = game.enemies[0];
        enemy.status = 1;
        enemy.hp = 1000;
        enemy.gridX = tower.gridX + 1;
        enemy.gridY = tower.gridY;
        return enemy;
    }

    @Test
    public void theSingleShotTowerHitsATargetInRangeForPowerTimesRangeAndDropsOneOutOfIt() {
        Upgrade tower = build(0, 5, 5);
        Unit enemy = enemyBeside(tower);
        // Within five frames the type-0 tower targets this enemy and takes 100; two tiles away it
        // is out of range, so hp stays 900 and targetState goes back to -1.
        frames(5);
        assertEquals(enemy.id, tower.targets[0]);
        assertEquals(1000 - 100, enemy.hp);
        enemy.gridX = tower.gridX + 2;
        frames(5);
        assertEquals("out of range", 900, enemy.hp);
        assertEquals(-1, tower.targetState);
    }

    @Test
    public void theAreaTowerHitsAndSlowsAnEnemyInRangeOnItsFiringTick() {
        Upgrade tower = build(2, 5, 5);
        Unit enemy = enemyBeside(tower);
        int delay = enemy.frameDelay;
        // The area tower fires only on some ticks, so up to 200 frames run, putting the enemy back
        // beside the tower each time since it keeps walking.
        for (int i = 0; i < 200 && enemy.hp == 1000; i++) {
            enemy.gridX = tower.gridX + 1;
            enemy.gridY = tower.gridY;
            frames(1);
        }
        // One hit takes 135 and slows the enemy: slowed becomes 1 and its step delay grows by 400
        // ms.
        assertEquals(1000 - 135, enemy.hp);
        assertEquals(1, enemy.slowed);
        assertEquals(delay + 400, enemy.frameDelay);
    }

    @Test
    public void anEnemyOnATowersTileDestroysItAfterAnEarlierTowerWasSold() {
        build(0, 12, 11);
        // The second tower stands on path tile 4; selling the first makes it the only tower, and
        // the enemy with 100000 hp survives its shots to reach that tile.
        Upgrade tower = build(0, game.path[4][1], game.path[4][0]);
        moveCursorTo(12, 11);
        press(FIRE);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals("the first one sold", 1, game.towers.size());
        game.enemies[0].hp = 100000; // outlives the tower's shots on its way there
        press(WAVE);
        framesUntil("the tower to fall", () -> game.towers.isEmpty());
        // Status -2 once the tower is blown up and taken off the list.
        assertEquals("blown up, then gone", -2, tower.status);
    }

    @Test
    public void aTowerBoughtWhileAnEarlierOneFallsIsPlacedOnTheCursor() {
        build(0, game.path[4][1], game.path[4][0]);
        moveCursorTo(12, 11);
        press(BUILD);
        // The second tower is bought but not placed, so the game is still in mode 2 when the first
        // tower falls; fire must still place it on the cursor at 12,11.
        press(FIRE);
        Upgrade bought = (Upgrade) game.towers.lastElement();
        game.enemies[0].hp = 100000;
        press(WAVE);
        framesUntil("the first tower to fall", () -> game.towers.size() == 1);
        press(FIRE);
        assertEquals(1, game.mode);
        assertEquals(1, bought.status);
        assertEquals(12, bought.gridX);
    }

    @Test
    public void aClearedWaveShowsLevelUpThenTheEndScreenAndFireStartsTheNextLevel() {
        press(WAVE);
        framesUntil("the wave to end", () -> game.enemyCount == 0);
        // Once the wave is cleared, stage 5 shows the level-up message and state 20 the end
        // screen.
        framesUntil("the level-up message", () -> game.stage == 5);
        assertNotNull(game.view.messageImage);
        framesUntil("the end screen", () -> game.state == 20);
        int gold = game.gold;
        // Fire starts level 2 with 400 more gold and, once built, 15 enemies.
        press(FIRE);
        assertEquals(2, game.level);
        assertEquals(gold + 400, game.gold);
        framesUntil("level 2 to be built", () -> game.state == 3);
        assertEquals(15, game.enemies.length);
    }

    @Test
    public void aDestroyedBaseEndsTheGameOnTheGameOverPanel() {
        // With 20 hp the first leak ends the game: stage -2 shows the image, canvas state 11 the
        // game-over panel, and fire opens the submit prompt, mode 7.
        game.base.hp = 20;
        press(WAVE);
        framesUntil("the go image", () -> game.stage == -2);
        assertNotNull(game.view.messageImage);
        framesUntil("the game-over panel", () -> canvasState() == 11);
        press(FIRE);
        assertEquals("the submit prompt", 7, sceneMode());
    }
}
