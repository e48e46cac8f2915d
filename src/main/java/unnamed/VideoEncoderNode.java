/*
 * Encodes the video graph's frames to H.264 and, with continuous capture on, keeps the newest
 * encoded samples in a ring buffer sized for CLIP_SECONDS at the set bit rate. Each output sample
 * goes through onSample, where keep copies it before the superclass handles it; eviction keeps the
 * ring's bytes and the keptSamples records in step. saveClip snapshots both under the same lock
 * and muxes the snapshot to MP4 on a separate thread, starting at the first key frame. Size and
 * frame rate take effect when the format is next created, while bit rate and sync-frame requests
 * also reach a running codec.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dradalia.camerafi.CameraLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * H.264 encoder of the video graph's picture, at the size, bit rate and frame rate set. With
 * continuous capture on, it keeps its last {@link #CLIP_SECONDS} seconds of output, and
 * {@link #saveClip} writes them to an MP4 file (the emergency clip of loop recording), then
 * reports to the continuous-capture callback: 0 when written, -1 otherwise.
 */
public class VideoEncoderNode extends EncoderNode {
    public static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Sets the ring capacity in keep; the real span kept depends on how close the encoder stays to
     * the set bit rate.
     */
    private static final int CLIP_SECONDS = 20;

    private int width = ScreenDimensions.WIDE_WIDTH;
    private int height = ScreenDimensions.WIDE_HEIGHT;
    private int fps = 30;
    private int bitrate = EncoderPresets.BITRATE_4000K;
    /**
     * Read without the lock in onSample, so a change may miss or include one sample.
     */
    private boolean continuous;
    private ByteStatusListener captureCallback;
    /**
     * The kept output: the bytes, and per sample its size, time and flags, oldest first.
     */
    private RingBuffer kept;
    /**
     * One long[] per kept sample: size, timestamp, flags; same order and count as the bytes in
     * kept.
     */
    private final ArrayDeque<long[]> keptSamples = new ArrayDeque<>();
    /**
     * Reused copy buffer for keep; grows to the largest sample seen, never shrinks.
     */
    private byte[] scratch = new byte[0];

    public VideoEncoderNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-enc");
    }

    /**
     * Whether an H.264 encoder of this device can encode width x height.
     */
    public static boolean isResolutionSupported(int width, int height) {
        // Any one encoder that accepts the size is enough; decoders are skipped.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MIME)
                        && info.getCapabilitiesForType(type).getVideoCapabilities().isSizeSupported(width, height)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Applies from the next start, as do setHeight and setFps.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * In bits per second.
     */
    public int getBitrate() {
        return bitrate;
    }

    /**
     * Also applies to a running encoder.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        // Without a running codec only the field changes, and the next format picks it up; kept
        // capacity is not resized until continuous capture is set again.
        setParameter(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
    }

    /**
     * Asks a running encoder for a key frame now.
     */
    public void requestSyncFrame() {
        setParameter(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
    }

    private void setParameter(String key, int value) {
        // Read once into a local so the null check and the call use the same codec.
        MediaCodec running = codec;
        if (running == null) return;
        Bundle params = new Bundle();
        params.putInt(key, value);
        running.setParameters(params);
    }

    /**
     * Turns keeping the last seconds of output on or off; off drops what was kept.
     */
    public synchronized void setContinuousCapture(boolean continuous) {
        this.continuous = continuous;
        // The ring is rebuilt lazily on the next kept sample, with the bit rate then in force.
        kept = null;
        keptSamples.clear();
    }

    public void setContinuousCaptureCallback(ByteStatusListener callback) {
        captureCallback = callback;
    }

    @Override
    protected MediaFormat createFormat() {
        // Flexible YUV 4:2:0 input matches the byte frames the graph hands in (planar I420 in
        // VideoNodeGraph.tick).
        return createFormat(width, height, bitrate, fps, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
    }

    /**
     * H.264 at this size, bit rate and frame rate with a key frame each second, fed in colorFormat.
     */
    static MediaFormat createFormat(int width, int height, int bitrate, int fps, int colorFormat) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // One key frame per second bounds how much writeClip must skip before its first key frame
        // to about a second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    @Override
    protected void onSample(ByteBuffer sample, CodecState state) {
        // The duplicate has its own position, so keep consumes it without moving the sample the
        // superclass reads.
        if (continuous) keep(sample.duplicate(), state);
        super.onSample(sample, state);
    }

    private synchronized void keep(ByteBuffer sample, CodecState state) {
        int size = sample.remaining();
        // Capacity is bytes per second times CLIP_SECONDS: a bit rate of 4,000,000 gives 500,000 ×
        // 20 = 10,000,000 bytes.
        if (kept == null) kept = new RingBuffer(bitrate / 8 * CLIP_SECONDS);
        // A sample larger than the whole ring is dropped rather than evicting everything.
        if (size > kept.getCapacity()) return;
        // Evicts whole samples, oldest first, by reading their bytes out. With 300 bytes free and
        // oldest samples of 500 and 400, a 1000-byte sample evicts both, leaving 1200 free.
        while (kept.getFreeSpace() < size) {
            int oldest = (int) keptSamples.removeFirst()[0];
            if (scratch.length < oldest) scratch = new byte[oldest];
            kept.read(scratch, 0, oldest);
        }
        if (scratch.length < size) scratch = new byte[size];
        // Copied through scratch because the ring takes byte arrays; only the first size bytes are
        // meaningful.
        sample.get(scratch, 0, size);
        kept.write(scratch, 0, size);
        keptSamples.addLast(new long[] {size, state.getTimestamp(), state.getBufferFlags()});
    }

    /**
     * Writes the kept output to path, from its first key frame, on a thread of its own, and
     * reports the result to the continuous-capture callback on the main thread.
     */
    public synchronized void saveClip(final String path) {
        // Taken under the same lock as keep, so format, bytes and sample records describe one
        // moment.
        final MediaFormat format = (MediaFormat) codecState.getExtra(CodecState.KEY_CODEC_MEDIA_FORMAT);
        // The data array is cloned so the writer thread reads a snapshot while keep goes on
        // writing into the live ring.
        final RingBuffer bytes = kept == null ? null : new RingBuffer(kept.getData().clone(), kept.getReadIndex(), kept.getSize());
        final long[][] samples = keptSamples.toArray(new long[0][]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                try {
                    // Nothing kept, or no output format yet, leaves status at -1.
                    if (bytes != null && format != null && samples.length > 0) {
                        writeClip(path, format, bytes, samples);
                        status = 0;
                    }
                } catch (Exception e) {
                    CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
                }
                final int result = status;
                // The callback is posted to the main looper whatever the outcome, and read there,
                // so a callback set meanwhile receives it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (captureCallback != null) captureCallback.onStatusChanged(result);
                    }
                });
            }
        }, "clip_writer").start();
    }

    private static void writeClip(String path, MediaFormat format, RingBuffer bytes, long[][] samples) throws Exception {
        int first = 0;
        while (first < samples.length && (samples[first][2] & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) first++;
        if (first == samples.length) first = 0;
        // A path with no parent directory throws here, which saveClip reports as -1.
        new File(path).getParentFile().mkdirs();
        MediaMuxer muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int track = muxer.addTrack(format);
            muxer.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < samples.length; i++) {
                byte[] data = new byte[(int) samples[i][0]];
                // Every sample is read, even skipped ones, so the ring's read position stays
                // aligned with the sample records.
                bytes.read(data, 0, data.length);
                if (i < first) continue;
                info.set(0, data.length, samples[i][1], (int) samples[i][2]);
                muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
            }
            muxer.stop();
        } finally {
            // Released even when start, a write or stop throws.
            muxer.release();
        }
    }
}
