/*
 * Drives a MediaMuxer from MediaNode's start, frame and stop callbacks. All three are
 * synchronized, so frames from the encoder threads never interleave with opening or closing the
 * file. Each source gets a track on its first sample, built from the MediaFormat that sample
 * carries in its CodecState. The muxer starts only once every source has a track, and samples
 * arriving before that are dropped.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dradalia.camerafi.CameraLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the encoded streams of its sources (the video and audio encoders) to an MP4 file at the
 * path set. Starting opens the file and reports EVENT_RECORDING_STARTED (16385: status, file
 * name; 0 when opened); writing begins once every source has sent a sample, with its format.
 * Stopping closes the file and reports EVENT_RECORDING_STOPPED (16386: status, file name; 0 when
 * samples were written).
 */
public class MuxerNode extends MediaNode {
    /**
     * Read at start to open the file, and again at stop for the reported file name.
     */
    private String outputPath;
    private MediaMuxer muxer;
    private boolean muxing;
    /**
     * Maps a source node to its muxer track index. It is filled during the first samples after
     * each start and then stays fixed.
     */
    private final Map<MediaNode, Integer> tracks = new HashMap<>();
    /**
     * Reused for every sample; onFrame holds the lock while it is filled and written.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public MuxerNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-mux");
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Applies from the next start.
     */
    public void setOutputPath(String path) {
        outputPath = path;
    }

    @Override
    protected synchronized boolean onStart() {
        // Computed before the try so the failure event can still carry a name. A null path gives
        // an empty name, and the File calls below then throw into the catch.
        String name = outputPath == null ? "" : new File(outputPath).getName();
        try {
            // The result of mkdirs is ignored. If the folder still does not exist, the MediaMuxer
            // constructor throws and the catch reports -1.
            new File(outputPath).getParentFile().mkdirs();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            dispatchEvent(16385, -1, name);
            return false;
        }
        // Track indices belong to one muxer, so each start begins with none and waits again for
        // every source.
        tracks.clear();
        muxing = false;
        // The file should open on a picture that decodes by itself.
        for (MediaNode source : sources) {
            if (source instanceof VideoEncoderNode) ((VideoEncoderNode) source).requestSyncFrame();
        }
        dispatchEvent(16385, 0, name);
        return true;
    }

    @Override
    protected synchronized void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        // Nothing is written before start or after stop (muxer is null then), and frames that are
        // not ByteBuffers are ignored.
        if (muxer == null || !(frame instanceof ByteBuffer)) return;
        try {
            Integer track = tracks.get(from);
            // A source gets its track only before muxing begins, because MediaMuxer rejects
            // addTrack after start. A source with no track by then stays unrecorded.
            if (track == null && !muxing) {
                tracks.put(from, track = muxer.addTrack((MediaFormat) state.getExtra(CodecState.KEY_CODEC_MEDIA_FORMAT)));
                // Example with a video and an audio source: video's first sample adds track 0 and
                // is dropped below. Audio's first sample adds track 1, the count reaches 2 and the
                // muxer starts, so that audio sample is the first one written.
                if (tracks.size() == sources.size()) {
                    muxer.start();
                    muxing = true;
                }
            }
            if (!muxing || track == null) return;
            // Timestamp and flags come from the encoder's CodecState, so key-frame and
            // end-of-stream markers reach the file.
            info.set(0, size, state.getTimestamp(), state.getBufferFlags());
            // duplicate gives the muxer its own position and limit, so reading it leaves the
            // caller's buffer unchanged.
            muxer.writeSampleData(track, ((ByteBuffer) frame).duplicate(), info);
        } catch (Exception e) {
            // A failed sample is logged and dropped; the next sample is still tried.
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    @Override
    protected synchronized void onStop() {
        // Stays -1 when muxing never began (some source never sent a sample) or when muxer.stop
        // threw.
        int status = -1;
        try {
            if (muxing) {
                muxer.stop();
                status = 0;
            }
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
        // Released whether or not stop succeeded.
        muxer.release();
        muxer = null;
        dispatchEvent(16386, status, new File(outputPath).getName());
    }
}
