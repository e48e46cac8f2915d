/*
 * Subclasses supply only the MediaFormat; the codec is created from its MIME type on start, before
 * the sources are started, so no frame arrives without a codec. Frames come in under the object
 * lock, are queued into an input buffer and drained at once on the same thread, and stop takes the
 * same lock, so the codec is never released mid-frame. The shared codecState is reused for every
 * sample.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.dradalia.camerafi.CameraLog;

import java.nio.ByteBuffer;

/**
 * Base of the video and audio encoders: runs a MediaCodec in byte-buffer mode, feeds it the raw
 * frames its source graph hands it and sends each encoded sample to its sinks, with a state that
 * holds the sample's size, flags and time and, as the extra {@link CodecState#KEY_CODEC_MEDIA_FORMAT},
 * the encoder's output format. Starting the encoder starts its source graph and stopping it stops
 * the graph. Events: EVENT_CODEC_RUNTIME_ERROR (20484: 0, message) when the codec fails, after
 * which it stops, and EVENT_CODEC_RUNTIME_STOPPED (20486: 0, name), posted to the main thread once
 * it has stopped.
 */
public abstract class EncoderNode extends MediaNode {
    /**
     * A 10 ms wait for a free input buffer; if none frees up the frame is dropped, but drain still
     * runs.
     */
    private static final long INPUT_TIMEOUT_US = 10000;

    protected volatile MediaCodec codec;
    /**
     * Reused for every dequeue; valid only inside drain.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected EncoderNode(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
        codecState = new CodecState(true);
    }

    /**
     * The format to configure the codec with, from the current settings.
     */
    protected abstract MediaFormat createFormat();

    @Override
    protected boolean onStart() {
        try {
            MediaFormat format = createFormat();
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            // Releases a codec that was created but failed to configure or start, so a later start
            // begins from scratch.
            if (codec != null) codec.release();
            codec = null;
            dispatchEvent(20484, 0, String.valueOf(e.getMessage()));
            return false;
        }
        for (MediaNode source : sources) source.start();
        return true;
    }

    @Override
    protected synchronized void onStop() {
        // Sources stop first so no new frames arrive while the codec shuts down.
        for (MediaNode source : sources) source.stop();
        try {
            codec.stop();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
        codec.release();
        codec = null;
        // Posted so listeners hear of the stop on the main thread, whatever thread called stop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(20486, 0, getName());
            }
        });
    }

    /**
     * Encodes one raw frame (I420 pixels or PCM) and sends on what the codec has ready.
     */
    @Override
    protected synchronized void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        if (codec == null || !(frame instanceof byte[])) return;
        try {
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                // A frame larger than the input buffer is cut to the buffer's room.
                int length = Math.min(size, input.remaining());
                input.put((byte[]) frame, 0, length);
                // The state's timestamp becomes the sample's presentation time.
                codec.queueInputBuffer(index, 0, length, state.getTimestamp(), 0);
            }
            drain();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            dispatchEvent(20484, 0, String.valueOf(e.getMessage()));
            // stop takes the same lock, which this thread already holds.
            stop();
        }
    }

    private void drain() {
        // Waits 0 microseconds, so the loop ends as soon as the codec has nothing ready; other
        // negative codes are passed over.
        for (int index; (index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                codecState.putExtra(CodecState.KEY_CODEC_MEDIA_FORMAT, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config goes out as part of the format, not as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffer(index);
                    // Frames the sample's bytes: offset 0 and size 1200 give position 0 and limit
                    // 1200, and slice then starts at 0.
                    output.limit(info.offset + info.size).position(info.offset);
                    codecState.setBufferSize(info.size);
                    codecState.setBufferFlags(info.flags);
                    codecState.setTimestamp(info.presentationTimeUs);
                    onSample(output.slice(), codecState);
                }
                // Returned after the sinks return, so they may not keep the buffer.
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * Sends an encoded sample (position 0, limit its size) to the sinks, which must not move it.
     */
    protected void onSample(ByteBuffer sample, CodecState state) {
        emitFrame(sample, state.getBufferSize(), state);
    }
}
