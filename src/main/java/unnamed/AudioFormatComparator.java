package unnamed;

import java.util.Comparator;

/**
 * Orders by descending sample rate, then by ascending bit depth and channel count. For example,
 * 48000 sorts before 44100, and at equal rate 16 sorts before 24.
 */
final class AudioFormatComparator
implements Comparator {
    private UsbDeviceNode deviceNode;

    AudioFormatComparator(UsbDeviceNode deviceNode) {
    }

    @Override
    public final int compare(Object object, Object object2) {
        AudioFormat audioFormat = (AudioFormat)object;
        AudioFormat audioFormat2 = (AudioFormat)object2;
        if (audioFormat.sampleRate != audioFormat2.sampleRate) {
            return audioFormat2.sampleRate - audioFormat.sampleRate;
        }
        if (audioFormat.bitDepth != audioFormat2.bitDepth) {
            return audioFormat.bitDepth - audioFormat2.bitDepth;
        }
        if (audioFormat.channels != audioFormat2.channels) {
            return audioFormat.channels - audioFormat2.channels;
        }
        return 0;
    }

    /**
     * Same ordering as compare, on typed arguments.
     */
    private static int compareFormats(AudioFormat audioFormat, AudioFormat audioFormat2) {
        if (audioFormat.sampleRate != audioFormat2.sampleRate) {
            return audioFormat2.sampleRate - audioFormat.sampleRate;
        }
        if (audioFormat.bitDepth != audioFormat2.bitDepth) {
            return audioFormat.bitDepth - audioFormat2.bitDepth;
        }
        if (audioFormat.channels != audioFormat2.channels) {
            return audioFormat.channels - audioFormat2.channels;
        }
        return 0;
    }
}
