package unnamed;

import android.graphics.Paint;

/**
 * Holds an android Path object and an android Paint object together
 * enables drawing or rendering operations to specify the shape of some geometry as well
 * as the color and stroke.
 * @see android.graphics.Path
 * @see android.graphics.Paint
 */
public class PaintedPath
{
  private android.graphics.Path path;
  private Paint paint;
  
  /**
   * Returns an object of Holds an android Path and an android Paint together
   * @param aPath specifies the shape of some geometry 
   * @param aPaint controls kerning, 
   * antialiasing, stroke, fill, etc. It may also specify the shapes which can be drawn. 
   * @see android.graphics.Path
   * @see android.graphics.Paint
   */
  public PaintedPath(android.graphics.Path aPath, Paint aPaint)
  {
    // Setters only assign, so the order of these calls has no effect and null is accepted.
    super();
    setPaint(aPaint);
    setPath(aPath);
  }
  
  
  /**
   * Sets the vector drawing primitive
   * @param path
   */
  public void setPath(android.graphics.Path path)
  {
    // Stored by reference: later edits to the caller's Path or Paint show through here.
    this.path = path;
  }
  
  /**
   * Gets the set vector drawing primitive
   * @return  path
   */
  public android.graphics.Path getPath()
  {
    return this.path;
  }
  
  /**
   * Gets the set paint drawing class
   * @return paint
   */
  public Paint getPaint()
  {
    return paint;
  }
  /**
   * Sets a predefined paint drawing class
   * @param paint
   */
  public void setPaint(Paint paint)
  {
    this.paint = paint;
  }
}
