/*
 * Wraps MediaEncoder around an H.264 codec fed through a Surface: the format asks for
 * COLOR_FormatSurface, the input surface is created once in the constructor, and end of input is
 * signalled on that surface rather than with a flagged buffer.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 encoder of what is drawn into its {@link #inputSurface}, at 30 fps and the video encoder
 * node's default bit rate.
 */
public class VideoEncoder extends MediaEncoder {
    public Surface inputSurface;

    public VideoEncoder(EncoderCallback callback, int width, int height) throws IOException {
        super(callback, VideoEncoderNode.createFormat(width, height, EncoderPresets.BITRATE_4000K, 30,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface));
        inputSurface = codec.createInputSurface();
    }

    @Override
    protected boolean endInput() {
        // With no surface there is nothing to end, so false reports that no end-of-stream was
        // signalled.
        if (inputSurface == null) return false;
        codec.signalEndOfInputStream();
        return true;
    }
}
