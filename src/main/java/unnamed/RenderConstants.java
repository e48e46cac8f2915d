/*
 * Holds a pool of shared constants: boxed Integer and Float values, default-constructed PointF,
 * ScaleXY and ColorFilter instances, and an empty Integer array. The object constants are single
 * static instances, so anything written into one of them is seen by every other user.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PointF;

public interface RenderConstants {

    static final Integer INT_ONE = 1;
    static final Integer INT_TWO = 2;
    static final Integer INT_THREE = 3;
    static final Integer INT_FOUR = 4;

    /**
     * These PointF instances start at (0, 0) and are mutable, so callers share whatever
     * coordinates are last written.
     */
    static final PointF POINT_A = new PointF();
    static final PointF POINT_B = new PointF();
    static final PointF POINT_C = new PointF();
    static final PointF POINT_D = new PointF();
    static final Float FLOAT_ZERO = 0F;

    static final PointF POINT_E = new PointF();
    static final com.airbnb.lottie.value.ScaleXY HOLDER = new com.airbnb.lottie.value.ScaleXY();
    static final Float FLOAT_ONE = 1F;
    /**
     * These hold the same value as FLOAT_ZERO under separate names, as FLOAT_TWELVE_B does for
     * FLOAT_TWELVE.
     */
    static final Float FLOAT_ZERO_2 = 0F;
    static final Float FLOAT_ZERO_3 = 0F;
    static final Float FLOAT_TWO = 2F;
    static final Float FLOAT_THREE = 3F;
    static final Float FLOAT_FOUR = 4F;
    static final Float FLOAT_FIVE = 5F;
    static final Float FLOAT_SIX = 6F;
    static final Float FLOAT_SEVEN = 7F;
    static final Float FLOAT_EIGHT = 8F;
    static final Float FLOAT_NINE = 9F;
    static final Float FLOAT_TEN = 10F;
    static final Float FLOAT_ELEVEN = 11F;
    static final Float FLOAT_TWELVE = 12F;
    static final Float FLOAT_TWELVE_B = 12F;
    static final Float FLOAT_THIRTEEN = 13F;

    static final ColorFilter COLOR_FILTER = new ColorFilter();
    /**
     * A zero-length array can hold no elements, so this one instance can be shared.
     */
    static final Integer[] EMPTY_INTS = new Integer[0];
}
