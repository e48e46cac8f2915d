/*
 * A mutable pair of float coordinates with a readable toString, such as FloatPoint(1.5, 2.0).
 */
package unnamed;

/**
 * A point in float pixel coordinates, used by the touch listeners for drag and rotate maths.
 */
public class FloatPoint {
	public float x;
	public float y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "FloatPoint(" + x + ", " + y + ")";
	}
}
