/*
 * Orders audio formats by descending sample rate, then ascending bit depth, then ascending channel
 * count, returning 0 when all three match; compare casts both arguments, so non-AudioFormat input
 * throws ClassCastException.
 */
package unnamed;

import java.util.Comparator;

final class AudioFormatComparator
implements Comparator {
    AudioFormatComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        AudioFormat lhs = (AudioFormat)o1;
        AudioFormat rhs = (AudioFormat)o2;
        if (lhs.sampleRate != rhs.sampleRate) {
            // Reversed subtraction puts the higher rate first: lhs 48000 against rhs 44100 returns
            // -3900.
            return rhs.sampleRate - lhs.sampleRate;
        }
        if (lhs.bitDepth != rhs.bitDepth) {
            return lhs.bitDepth - rhs.bitDepth;
        }
        if (lhs.channels != rhs.channels) {
            return lhs.channels - rhs.channels;
        }
        return 0;
    }

    /**
     * Same three-key ordering as compare, taking typed arguments without casts.
     */
    private static int compareFormats(AudioFormat lhs, AudioFormat rhs) {
        if (lhs.sampleRate != rhs.sampleRate) {
            return rhs.sampleRate - lhs.sampleRate;
        }
        if (lhs.bitDepth != rhs.bitDepth) {
            return lhs.bitDepth - rhs.bitDepth;
        }
        if (lhs.channels != rhs.channels) {
            return lhs.channels - rhs.channels;
        }
        return 0;
    }
}
