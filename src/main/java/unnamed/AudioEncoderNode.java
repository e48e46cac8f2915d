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
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                AudioNodeGraph.SAMPLE_RATE, AudioNodeGraph.CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        return format;
    }
}
