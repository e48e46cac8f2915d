/*
 * Source exposing an untyped item list, a settable VideoFormat sink and a rectangle.
 */
package unnamed;

import java.util.ArrayList;

public interface FrameBufferSource
{
  public ArrayList getItems();

  public void setSink(VideoFormat aFormat);
  public VideoFormat getSink();
  public void setRect(int x, int y, int width, int height);
}
