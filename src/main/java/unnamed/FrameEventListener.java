/*
 * Listener for per-frame bounding boxes, dropped-frame times and timestamps.
 */
package unnamed;

public interface FrameEventListener{
  void onBoundingBox(Object coded, double left, double top, double width, double height);
  void onFrameDropped(long time);
  void onTimestamp(long time);
}
