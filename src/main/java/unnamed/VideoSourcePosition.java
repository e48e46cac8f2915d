/*
 * Mutable placement of a video source: rotation, position, size, flip flags and layer, with
 * defaults given inline.
 */
package unnamed;

public class VideoSourcePosition {
    public double rotation = 0;
    public double x = 0.75;
    public double y = -0.75;
    public double width = 0.25;
    public double height = 0.25;
    public boolean flipVertical = false;
    public boolean flipHorizontal = false;
    public int layer = 2;

    @Override
    public String toString() {
        return String.format("VideoSourcePosition(r:%f, x:%f, y:%f, w:%f, h:%f, fv:%s, fh:%s)", rotation, x, y, width, height, flipVertical, flipHorizontal);
    }
    
    /**
     * Leaves out rotation and the flips, so positions differing only in those share a key.
     */
    public String toKey() {
        return x + ":" + y + ":" + width + ":" + height + ":" + layer;
    }
}
