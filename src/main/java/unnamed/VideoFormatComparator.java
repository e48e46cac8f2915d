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
    public final int compare(Object object, Object object2) {
        // Elements that are not VideoFormat throw ClassCastException.
        VideoFormat videoFormat = (VideoFormat)object;
        VideoFormat videoFormat2 = (VideoFormat)object2;
        if (videoFormat.format != videoFormat2.format) {
            return videoFormat2.format - videoFormat.format;
        }
        if (videoFormat.width != videoFormat2.width) {
            return videoFormat.width - videoFormat2.width;
        }
        if (videoFormat.height != videoFormat2.height) {
            return videoFormat.height - videoFormat2.height;
        }
        if (videoFormat.frameRate != videoFormat2.frameRate) {
            return videoFormat.frameRate - videoFormat2.frameRate;
        }
        return 0;
    }

    /**
     * Same ordering as compare, on typed arguments.
     */
    private static int compareFormats(VideoFormat videoFormat, VideoFormat videoFormat2) {
        if (videoFormat.format != videoFormat2.format) {
            return videoFormat2.format - videoFormat.format;
        }
        if (videoFormat.width != videoFormat2.width) {
            return videoFormat.width - videoFormat2.width;
        }
        if (videoFormat.height != videoFormat2.height) {
            return videoFormat.height - videoFormat2.height;
        }
        if (videoFormat.frameRate != videoFormat2.frameRate) {
            return videoFormat.frameRate - videoFormat2.frameRate;
        }
        return 0;
    }
}
