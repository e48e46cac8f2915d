package unnamed;

import java.util.Comparator;

/**
 * Sorts by format descending, then by width, height and frame rate ascending; for example, format
 * 256 sorts before 20.
 */
final class AuxiliaryNode$3 implements Comparator
    {
        private AuxSourceNode owner;

        AuxiliaryNode$3(AuxSourceNode owner) {
        }

        @Override
        public final int compare(final Object o1, final Object o2) {
            // Elements that are not VideoFormat throw ClassCastException.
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
         * Same ordering as compare(), but typed to VideoFormat instead of Object.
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
