/*
 * Plain holder for an integer origin point with x and y fields.
 */
package gameobject;

public class Position {
  public int originX;
  public int originY;
}
