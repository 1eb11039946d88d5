package gameobject;

/**
 * What every unit, tower, the cursor and the base share: animation, timing, grid place and
 * screen offset.
 */
public class GameObject {
    public int type;
    public int status;
    public int hp;
    public int frame;
    public int frameCount;
    /**
     * frameDelay is in milliseconds: an enemy's 88 means one step every 88 ms.
     */
    public int frameDelay;
    public int delay;
    public long lastUpdate;
    public int gridX;
    public int gridY;
    public int offsetX;
    public int offsetY;
    public int subStep;
    public int index;
    public int value;
}
