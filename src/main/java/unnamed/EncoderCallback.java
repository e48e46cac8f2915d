/*
 * Listener of an encoder's life and output: started and stopped, a new output format, and each
 * encoded buffer with its MediaCodec.BufferInfo.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Told by a {@link VideoEncoder} or {@link AudioEncoder} (the first argument) when it starts and
 * stops, when its output format is known and of each encoded buffer.
 */
public interface EncoderCallback {
    void onEncoderStarted(Object encoder);

    void onEncoderStopped(Object encoder);

    void onOutputFormatChanged(Object encoder, MediaFormat newFormat);

    void onEncodedData(Object encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
}
