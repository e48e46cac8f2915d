package unnamed;

import java.util.Comparator;

/**
 * Orders by descending format value, then by ascending width, height and frame rate. For example,
 * format 2 sorts before format 1, and with equal format a width of 640 sorts before 1280. Two
 * formats equal on all four fields compare as 0.
 */
final class VideoFormatComparator
implements Comparator {
    VideoFormatComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Elements that are not VideoFormat throw ClassCastException.
        VideoFormat lhs = (VideoFormat)o1;
        VideoFormat rhs = (VideoFormat)o2;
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
     * Same ordering as compare, on typed arguments.
     */
    private static int compareFormats(VideoFormat lhs, VideoFormat rhs) {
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
