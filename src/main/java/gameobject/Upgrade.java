/*
 * Game object whose base stats are set by a kind, 0, 1 or 2, and then raised by paid upgrades.
 * configure sets power, frame delay and a target array for the kind, stores type as kind+10 and
 * records the base cost. purchaseUpgrade raises one of four stats, each capped through its own
 * level field. Every price is baseCost times that stat's current level, so costs grow step by
 * step.
 */
package gameobject;

public final class Upgrade extends GameObject {
    public int power;
    public int level;
    public int powerLevel;
    public int rangeLevel;
    public int fireRateLevel;
    public int deploymentLevel;
    public int tileY;
    public int range;
    public int tileX;
    public int[] targets;
    public int baseCost;
    public int damage;

    public int attackTick;
    public int targetState;
    public int[][] grid;
    public int destX;
    public int destY;

    /**
     * Each level starts at 1, so a first purchase costs baseCost unless configure changes the
     * starting level.
     */
    public Upgrade() {
        deploymentLevel = 1;
        powerLevel = 1;
        rangeLevel = 1;
        fireRateLevel = 1;

        value = 100;
        frame = 0;
        frameCount = 4;
        status = -1;
    }

    /**
     * Must run after the constructor, since kinds 0 and 1 overwrite level defaults set there. An
     * unknown kind sets only type and baseCost.
     */
    public final void configure(int kind, int cost) {
        switch (kind) {
            case 0: {
                power = 100;
                level = 1;
                frameDelay = 450;
                this.targets = new int[1];
                this.grid = new int[3][2];
                this.attackTick = 0;
                this.targetState = -1;
                // Kind 0 starts powerLevel at 2, so it can buy only one power upgrade.
                this.powerLevel = 2;
                break;
            }
            case 1: {
                power = 30;
                level = 1;
                frameDelay = 450;
                this.targets = new int[3];
                // Target slots start at -1 here, while kind 0's single slot is left at 0.
                for (int i = 0; i < this.targets.length; ++i) {
                    this.targets[i] = -1;
                }
                // Starting at 3 leaves kind 1 only two deployment purchases before the cap of 5,
                // taking frameDelay from 450 to 370 to 290.
                this.deploymentLevel = 3;
                break;
            }
            case 2: {
                power = 135;
                level = 1;
                frameDelay = 500;
                this.targets = new int[8];
                for (int i = 0; i < this.targets.length; ++i) {
                    this.targets[i] = -1;
                }
                // Each fire-rate purchase on type 12 lowers this by 25, so two purchases take it
                // from 100 to 50.
                this.targetState = 100;
                break;
            }
        }
        this.type = kind + 10;
        this.baseCost = cost;
    }

    /**
     * Returns the price charged, -1 when money is below that price, or 0 when the stat is at its
     * cap or the stat number is unknown.
     */
    public final int purchaseUpgrade(int money, int stat) {
        int price = 0;
        switch (stat) {
            case 0: {
                if (this.powerLevel < 3) {
                    // For example, with baseCost 40 and powerLevel 1, the purchase costs 40 and
                    // adds 25 power. The next costs 80 and adds 50, and after that level 3 blocks
                    // further buys.
                    price = this.baseCost * this.powerLevel;
                    if (money < price) {
                        return -1;
                    }
                    this.power = this.power + (25 * this.powerLevel);
                    ++this.powerLevel;
                    break;
                }
                break;
            }
            case 1: {
                int maxLevel = 3;
                // Type 12 comes from configure kind 2, which allows no range upgrades.
                if (this.type == 12) {
                    maxLevel = 1;
                }
                if (this.rangeLevel < maxLevel) {
                    price = this.baseCost * this.rangeLevel;
                    if (money < price) {
                        return -1;
                    }
                    // A range purchase raises both level and rangeLevel, but the range field is
                    // not changed here.
                    ++this.level;
                    ++this.rangeLevel;
                    break;
                }
                break;
            }
            case 2: {
                if (this.fireRateLevel < 3) {
                    price = this.baseCost * this.fireRateLevel;
                    if (money < price) {
                        return -1;
                    }
                    ++this.fireRateLevel;
                    if (this.type == 12) {
                        this.targetState = this.targetState - 25;
                    }
                    System.out.println(new StringBuffer().append("quantity=").append(this.fireRateLevel).toString());
                    break;
                }
                break;
            }
            case 3: {
                if (this.deploymentLevel < 5) {
                    price = this.baseCost * this.deploymentLevel;
                    if (money < price) {
                        return -1;
                    }
                    ++this.deploymentLevel;
                    // Each deployment step lowers frameDelay by 80, so four steps take 450 down to 130.
                    this.frameDelay = this.frameDelay - 80;
                    break;
                }
                break;
            }
        }
        return price;
    }
}
