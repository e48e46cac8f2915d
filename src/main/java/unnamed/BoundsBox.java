/*
 * Plain mutable holder for a box's position, size and attached object.
 */
package unnamed;

public class BoundsBox
{
  public double x;
  public double y;
  public double boxWidth;
  public double boxHeight;
  public Object object;
}
