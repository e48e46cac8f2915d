package unnamed;

public class QualityHolder
{
  private AppFlags settings;
  private int height;
  private int width;
  private float scale;
  private int rotation;
  public QualityHolder(AppFlags settings)
  {
    this.settings = settings;
  }
  
  /**
   * The level lives in AppFlags as the status bar height; this class keeps no copy.
   */
  public int getSettingsLevel()
  {
    return this.settings.getStatusBarHeight();
  }
  
  /**
   * A level of zero is ignored, so the stored status bar height keeps its earlier value.
   */
  public void applySettingsLevel(int level)
  {
    if(level != 0)
    {
      this.settings.setStatusBarHeight(level);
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
  public void setScale(float level)
  {
    this.scale = level;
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
