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
        return createFormat(AudioNodeGraph.SAMPLE_RATE, BITRATE);
    }

    /**
     * AAC-LC of the graph's channels at this sample rate and bit rate.
     */
    static MediaFormat createFormat(int sampleRate, int bitrate) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                sampleRate, AudioNodeGraph.CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        return format;
    }
}
