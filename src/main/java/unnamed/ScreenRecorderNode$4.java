package unnamed;

import java.util.Comparator;

/**
 * Ordering: format descending, then width, height and frame rate ascending; equal on all four
 * fields returns 0.
 */
final class ScreenRecorderNode$4 implements Comparator
    {
        private ScreenCastNode owner;

        ScreenRecorderNode$4(ScreenCastNode origin) {
        }

        @Override
        public final int compare(final Object o1, final Object o2) {
            // Mixing in elements that are not VideoFormat throws ClassCastException.
            final VideoFormat lhs = (VideoFormat)o1;
            final VideoFormat rhs = (VideoFormat)o2;
            if (lhs.format != rhs.format) {
                return rhs.format - lhs.format;
            }
            if (lhs.width != rhs.width) {
                return lhs.width - rhs.width;
            }
            if (lhs.height != rhs.height) {
                return lhs.height - rhs.height;
            }
            if (lhs.frameRate != rhs.frameRate) {
                return lhs.frameRate - rhs.frameRate;
            }
            return 0;
        }

        /**
         * Matches compare() field for field, without the casts from Object.
         */
        private static int compareFormats(final VideoFormat lhs, final VideoFormat rhs) {
            if (lhs.format != rhs.format) {
                return rhs.format - lhs.format;
            }
            if (lhs.width != rhs.width) {
                return lhs.width - rhs.width;
            }
            if (lhs.height != rhs.height) {
                return lhs.height - rhs.height;
            }
            if (lhs.frameRate != rhs.frameRate) {
                return lhs.frameRate - rhs.frameRate;
            }
            return 0;
        }
    }
