/*
 * A plain mutable rectangle: callers read and write the four public int fields directly, and clone
 * gives them an independent copy to change.
 */
package unnamed;

/**
 * An integer rectangle, x and y of the top-left corner plus width and height, that OverlayFrame
 * draws into.
 */
public class Region implements Cloneable {
	public int x;
	public int y;
	public int width;
	public int height;

	public Region(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The fields are all ints, so the shallow copy is a full copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
