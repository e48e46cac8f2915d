package unnamed;

import java.util.Comparator;

/**
 * Orders formats by descending format, then ascending width, height and frame rate; two 256
 * entries at 640 and 1280 wide sort 640 first.
 */
final class VideoSourceNode$3 implements Comparator
    {
        private VideoSourceNode owner;

        VideoSourceNode$3(VideoSourceNode owner) {
        }

        @Override
        public final int compare(final Object o1, final Object o2) {
            // Casting throws ClassCastException for any element that is not a VideoFormat.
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
         * Gives the same result as compare() for two VideoFormat values.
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
