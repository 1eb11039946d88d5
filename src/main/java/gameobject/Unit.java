/*
 * Game object that adds speed, id, health, ammo, cooldown and timer fields to GameObject. init
 * resets its frame, status, offsets and sub-step so the same object can be reused.
 */
package gameobject;

public final class Unit extends GameObject {
    public int speed;
    public int id;
    public int health;
    public int maxHealth;
    public int ammo;
    public int cooldown;
    public int reward;
    public int slowed;
    public int flashTimer;

    public Unit() {
    }

    public final void init(int unitType, int speed, int id) {
        this.type = unitType;
        this.frameDelay = 100;
        this.frame = 0;
        this.status = -1;
        this.speed = speed;
        this.offsetX = this.offsetY = 0;
        this.subStep = 0;
        this.id = id;
    }
}
