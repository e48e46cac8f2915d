/*
 * onStart builds and plays a streaming AudioTrack and publishes it in a volatile field. onFrame
 * writes each byte frame to that track, and onStop clears the field before stopping and releasing
 * the track.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dradalia.camerafi.CameraLog;

/**
 * Plays the PCM its sources send (16-bit stereo at 44.1 kHz) with AudioTrack while it runs.
 */
public class SpeakerNode extends MediaNode {
    private volatile AudioTrack track;

    public SpeakerNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-a-spk");
    }

    @Override
    protected boolean onStart() {
        try {
            int min = AudioTrack.getMinBufferSize(AudioNodeGraph.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, AudioNodeGraph.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096 * 4), AudioTrack.MODE_STREAM);
            t.play();
            track = t;
            return true;
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            return false;
        }
    }

    @Override
    protected void onStop() {
        AudioTrack t = track;
        // The field is nulled first, so an onFrame that reads it afterwards skips the write
        // instead of using a released track.
        track = null;
        t.stop();
        t.release();
    }

    @Override
    protected void onFrame(Object frame, int size, CodecState state, MediaNode from) {
        AudioTrack t = track;
        // Frames that are not byte arrays are ignored. In stream mode, write blocks until the
        // bytes fit into the track's buffer.
        if (t != null && frame instanceof byte[]) t.write((byte[]) frame, 0, size);
    }
}
