package gameobject;

public final class Upgrade extends GameObject {
    public int power;
    public int level;
    public int levelA;
    public int levelB;
    public int levelC;
    public int levelD;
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

    public Upgrade() {
        levelD = 1;
        levelA = 1;
        levelB = 1;
        levelC = 1;

        value = 100;
        frame = 0;
        frameCount = 4;
        status = -1;
    }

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
                // Kind 0 starts levelA at 2, so it can buy only one power upgrade.
                this.levelA = 2;
                break;
            }
            case 1: {
                power = 30;
                level = 1;
                frameDelay = 450;
                this.targets = new int[3];
                for (int i = 0; i < this.targets.length; ++i) {
                    this.targets[i] = -1;
                }
                this.levelD = 3;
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
                this.targetState = 100;
                break;
            }
        }
        // Type is 10, 11 or 12 for kinds 0 to 2. Any other kind gives a matching type but leaves
        // the stats unset.
        this.type = kind + 10;
        this.baseCost = cost;
    }

    /**
     * Returns the price charged, -1 when money is short, or 0 when the chosen stat is maxed or
     * stat is not 0 to 3. The caller must deduct the returned price itself.
     */
    public final int purchaseUpgrade(int money, int stat) {
        int price = 0;
        switch (stat) {
            case 0: {
                if (this.levelA < 3) {
                    // The price grows with the current level. With baseCost 50, level 1 costs 50
                    // and level 2 costs 100.
                    price = this.baseCost * this.levelA;
                    if (money < price) {
                        return -1;
                    }
                    // Each purchase adds more power: level 1 adds 25, level 2 adds 50.
                    this.power = this.power + (25 * this.levelA);
                    ++this.levelA;
                    break;
                }
                break;
            }
            case 1: {
                int maxLevel = 3;
                // Type 12 comes from configure kind 2, which allows no levelB upgrades.
                if (this.type == 12) {
                    maxLevel = 1;
                }
                if (this.levelB < maxLevel) {
                    price = this.baseCost * this.levelB;
                    if (money < price) {
                        return -1;
                    }
                    ++this.level;
                    ++this.levelB;
                    break;
                }
                break;
            }
            case 2: {
                if (this.levelC < 3) {
                    price = this.baseCost * this.levelC;
                    if (money < price) {
                        return -1;
                    }
                    ++this.levelC;
                    if (this.type == 12) {
                        this.targetState = this.targetState - 25;
                    }
                    System.out.println(new StringBuffer().append("quantity=").append(this.levelC).toString());
                    break;
                }
                break;
            }
            case 3: {
                if (this.levelD < 5) {
                    price = this.baseCost * this.levelD;
                    if (money < price) {
                        return -1;
                    }
                    ++this.levelD;
                    // Each levelD step lowers frameDelay by 80, so four steps take 450 down to 130.
                    this.frameDelay = this.frameDelay - 80;
                    break;
                }
                break;
            }
        }
        return price;
    }
}
