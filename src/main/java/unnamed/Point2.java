package unnamed;

/**
 * A point in float pixel coordinates, used by the touch listeners for drag and rotate maths.
 */
public class Point2 {
	public float x;
	public float y;

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Point2(" + x + ", " + y + ")";
	}
}
