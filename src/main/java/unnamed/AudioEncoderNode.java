/*
 * Audio graph node that encodes the mix to AAC-LC. It takes the rate and channel count from
 * AudioNodeGraph and fixes the bit rate here; the static format builder is shared with
 * AudioEncoder.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * AAC-LC encoder of the audio graph's mix: stereo, 44.1 kHz, 128 kbit/s.
 */
public class AudioEncoderNode extends EncoderNode {
    private static final int BITRATE = 128000;

    public AudioEncoderNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-a-enc");
    }

    @Override
    protected MediaFormat createFormat() {
        // Reading the graph's constants keeps the encoder's input format the same as the PCM the
        // mix emits.
        return createFormat(AudioNodeGraph.SAMPLE_RATE, AudioNodeGraph.CHANNELS, BITRATE);
    }

    /**
     * AAC-LC at this sample rate, channel count and bit rate.
     */
    static MediaFormat createFormat(int sampleRate, int channels, int bitrate) {
        // For example, 44100, 2 and 128000 give stereo AAC-LC at 128 kbit/s, which is this node's
        // format.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }
}
