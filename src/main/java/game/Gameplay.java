package game;

import javax.microedition.lcdui.Graphics;

/**
 * The running game as the canvas drives it: one update and one paint per timer tick, and the
 * keys that are not the canvas's own.
 */
abstract class Gameplay {
    /**
     * The canvas calls paint before update on each tick; Phone.frames does the same.
     */
    abstract void start();

    abstract void paint(Graphics g);

    abstract void update();

    abstract void onKey(int key);

    abstract void clearCursorDirection();
}
