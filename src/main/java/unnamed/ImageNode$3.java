package unnamed;

import java.util.Comparator;

/**
 * Sorts higher format codes first, then smaller width, height and frame rate first; for example,
 * 256 comes before 20.
 */
final class ImageNode$3 implements Comparator
    {
        private ImageNode owner;

        ImageNode$3(ImageNode origin) {
        }

        @Override
        public final int compare(final Object o1, final Object o2) {
            // Any element that is not a VideoFormat throws ClassCastException here.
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
         * Applies the same ordering as compare() directly to VideoFormat arguments.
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
