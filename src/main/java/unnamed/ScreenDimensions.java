/*
 * Mutable static layout and frame-rate settings; any code can overwrite them at runtime since none
 * are final.
 */
package unnamed;

public class ScreenDimensions
{
  public static int WIDE_WIDTH = 854;
  public static int WIDE_HEIGHT = 480;
  public static double ASPECT_RATIO = 0.0520833333333333;
  public static int HEADER_HEIGHT = 82;
  public static int TARGET_FPS = 25;
  public static int NARROW_WIDTH = 640;
  public static int NARROW_HEIGHT_PAD = 70;
}
