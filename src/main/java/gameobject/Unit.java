package gameobject;

public final class Unit extends GameObject {
    public int column;
    public int row;
    public int health;
    public int maxHealth;
    public int ammo;
    public int cooldown;

    public Unit() {
    }

    /**
     * Resets the state used for movement and targeting so a pooled Unit can be reused. health,
     * ammo and cooldown are not reset.
     */
    public final void init(int unitType, int column, int row) {
        this.type = unitType;
        this.size = 100;
        this.status = 0;
        this.target = -1;
        this.column = column;
        this.dirX = this.dirY = 0;
        this.timer = 0;
        this.row = row;
    }
}
