/*
 * Checks Upgrade's buying rules without the phone. configure takes a tower type and a base cost,
 * and purchaseUpgrade takes the gold on hand and a stat index, returning the price paid, -1 when
 * the gold is short, or 0 when that stat has no level left for the type.
 */
package gameobject;

import org.junit.Test;

import static org.junit.Assert.*;

public class UpgradeTest {
    @Test
    public void aLevelCostsTheBaseCostTimesTheLevelUntilTheStatIsFull() {
        Upgrade tower = new Upgrade();
        tower.configure(1, 1500);
        // Level n costs base times n: 1499 is short of 1500, then 1500 and 3000 are paid, power
        // rises 25 and then 50 from 30, and a third buy returns 0.
        assertEquals(-1, tower.purchaseUpgrade(1499, 0));
        assertEquals(1500, tower.purchaseUpgrade(5000, 0));
        assertEquals(30 + 25, tower.power);
        assertEquals(3000, tower.purchaseUpgrade(5000, 0));
        assertEquals(30 + 25 + 50, tower.power);
        assertEquals("full", 0, tower.purchaseUpgrade(5000, 0));
        assertEquals(1500, tower.purchaseUpgrade(5000, 1));
        assertEquals("range", 2, tower.level);
    }

    @Test
    public void theSingleShotTowerBuysOnePowerLevelAndTheAreaTowerNoRange() {
        Upgrade shot = new Upgrade();
        shot.configure(0, 800);
        assertEquals(1600, shot.purchaseUpgrade(5000, 0));
        assertEquals(0, shot.purchaseUpgrade(5000, 0));
        Upgrade area = new Upgrade();
        area.configure(2, 2000);
        assertEquals(0, area.purchaseUpgrade(5000, 1));
        assertEquals(1, area.level);
    }

    @Test
    public void fireRateBringsTheAreaShotSoonerAndDeploymentSpeedsTheTower() {
        Upgrade area = new Upgrade();
        area.configure(2, 100);
        area.purchaseUpgrade(5000, 2);
        assertEquals(75, area.targetState);
        for (int i = 0; i < 4; i++) {
            area.purchaseUpgrade(5000, 3);
        }
        // Four buys of stat 3 take 80 each from 500; a fifth returns 0.
        assertEquals(500 - 4 * 80, area.frameDelay);
        assertEquals(0, area.purchaseUpgrade(5000, 3));
    }
}
