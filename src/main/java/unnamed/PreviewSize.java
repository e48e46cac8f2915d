/*
 * Holds the preview's width, height, scale and rotation as plain fields, all 0 until set. The
 * status bar height is instead read from and written to the AppFlags given at construction, so
 * every PreviewSize built on the same AppFlags sees one shared value.
 */
package unnamed;

public class PreviewSize
{
  /**
   * Both status bar methods call into this, so it must not be null.
   */
  private AppFlags settings;
  private int height;
  private int width;
  private float scale;
  private int rotation;
  public PreviewSize(AppFlags settings)
  {
    this.settings = settings;
  }
  
  /**
   * The status bar height lives in AppFlags; this class keeps no copy.
   */
  public int getStatusBarHeight()
  {
    return this.settings.getStatusBarHeight();
  }
  
  /**
   * A height of zero is ignored, so the stored status bar height keeps its earlier value.
   */
  public void applyStatusBarHeight(int statusBarHeight)
  {
    if(statusBarHeight != 0)
    {
      this.settings.setStatusBarHeight(statusBarHeight);
    }
  }
  
  public int getWidth()
  {
    return width;
  }
  public void setWidth(int width)
  {
    this.width = width;
  }
  public int getHeight()
  {
    return height;
  }
  public void setHeight(int height)
  {
    this.height = height;
  }
  public float getScale()
  {
    return scale;
  }
  public void setScale(float scale)
  {
    this.scale = scale;
  }

  /**
   * @return the rotation
   */
  public int getRotation()
  {
    return rotation;
  }

  /**
   * @param rotation the rotation to set
   */
  public void setRotation(int rotation)
  {
    this.rotation = rotation;
  }
}
