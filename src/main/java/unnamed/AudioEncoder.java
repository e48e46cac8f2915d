/*
 * Encoder for audio that reuses AudioEncoderNode's AAC-LC format, and signals end of input by
 * queuing an empty buffer flagged as end of stream.
 */
package unnamed;

import android.media.MediaCodec;

import java.io.IOException;

/**
 * AAC-LC encoder of the PCM its owner queues into {@link #codec}'s input buffers.
 */
public class AudioEncoder extends MediaEncoder {
    private static final long INPUT_TIMEOUT_US = 10000;

    public AudioEncoder(EncoderCallback callback, int sampleRate, int channels, int bitrate) throws IOException {
        super(callback, AudioEncoderNode.createFormat(sampleRate, channels, bitrate));
    }

    @Override
    protected boolean endInput() {
        // Waits up to 10 ms for a free input buffer; if none frees up in that time it returns
        // false and queues nothing.
        int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) return false;
        // A zero-length buffer carrying the end-of-stream flag tells the codec that no more input
        // follows, so it can drain and emit what it still holds.
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }
}
