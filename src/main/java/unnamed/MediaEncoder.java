/*
 * Wraps one MediaCodec encoder; the MIME type in the format picks the codec at construction. start
 * and drain share the lock with the owner, and the started flag tells drain whether the codec may
 * be touched. drain pulls output in a loop and passes format changes and data to the
 * EncoderCallback. Subclasses supply endInput for their kind of input.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A MediaCodec encoder configured at construction and started by {@link #start}; {@link #drain}
 * hands its output to the callback. The owner stops and releases the codec under {@link #lock}.
 */
public abstract class MediaEncoder {
    private static final long END_TIMEOUT_US = 10000;
    /**
     * The wait per attempt times the number of attempts, 10000 microseconds times 100, gives the
     * one-second limit for the last buffer.
     */
    private static final int END_TRIES = 100;

    public final Object lock = new Object();
    public MediaCodec codec;
    public boolean started;
    public EncoderCallback callback;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    protected MediaEncoder(EncoderCallback callback, MediaFormat format) throws IOException {
        this.callback = callback;
        codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public void start() {
        synchronized (lock) {
            codec.start();
            started = true;
        }
        // The callback runs outside the lock, after started is set.
        callback.onEncoderStarted(this);
    }

    /**
     * Hands the callback the output format when it changes and each encoded buffer the codec has
     * ready. With endOfStream, first ends the input and waits (up to a second) for the last buffer.
     */
    public void drain(boolean endOfStream) {
        synchronized (lock) {
            if (!started) return;
            // If endInput reports no end-of-stream marker, drain does not wait and acts as a plain
            // drain.
            boolean ending = endOfStream && endInput();
            // tries counts only empty waits while ending; otherwise the loop leaves at the first
            // empty poll, and ready buffers never use up tries.
            for (int tries = 0; tries < END_TRIES; ) {
                int index = codec.dequeueOutputBuffer(info, ending ? END_TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!ending) break;
                    tries++;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    callback.onOutputFormatChanged(this, codec.getOutputFormat());
                } else if (index >= 0) {
                    // codec config goes out as part of the format, not as a sample
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // The buffer goes back to the codec right after this call, so the callback
                        // must be done with it before returning.
                        callback.onEncodedData(this, codec.getOutputBuffer(index), info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // The end marker stops draining even if tries remain.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        }
    }

    /**
     * Tells the codec that no more input comes.
     * @return whether it will mark its last output buffer as the end of the stream.
     */
    protected abstract boolean endInput();
}
