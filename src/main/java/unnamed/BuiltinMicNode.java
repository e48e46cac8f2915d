/*
 * Audio graph source that records from the microphone. onStart creates and starts an AudioRecord
 * and then launches a reader thread, which reads 4096-byte chunks and emits each one with its
 * length and a wall-clock timestamp until stopped or until a read fails. The thread then stops and
 * releases the recorder itself. onStop only clears the reader field, which ends the loop.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dradalia.camerafi.CameraLog;

/**
 * The built-in microphone as a source of the audio graph: while running it records with
 * AudioRecord in the graph's format (16-bit stereo at 44.1 kHz) and sends the PCM on in chunks of
 * 1024 samples.
 */
public class BuiltinMicNode extends MediaNode {
    /**
     * The reader field is the stop signal: the loop runs only while it still names the current
     * thread, and volatile makes onStop's null visible to that thread.
     */
    private volatile Thread reader;

    public BuiltinMicNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-a-mic");
    }

    @Override
    protected boolean onStart() {
        final AudioRecord record;
        try {
            // rounded up to whole frames (16-bit stereo), which AudioRecord requires
            int frame = AudioNodeGraph.CHANNELS * 2;
            // Rounds up to whole 4-byte frames; a minimum of 3530 becomes (3530 + 3) / 4 × 4 =
            // 3532. The buffer used is at least 16384 bytes.
            int min = (AudioRecord.getMinBufferSize(AudioNodeGraph.SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
                    + frame - 1) / frame * frame;
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioNodeGraph.SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096 * 4));
            // A recorder that failed to initialize is released at once, and the start fails.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            record.startRecording();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            return false;
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[1024 * AudioNodeGraph.CHANNELS * 2];
                // One CodecState is reused for every chunk, and its size and timestamp are
                // overwritten before each emit.
                CodecState state = obtainCodecState();
                while (reader == Thread.currentThread()) {
                    int read = record.read(pcm, 0, pcm.length);
                    // A zero or negative read, which means an error or a stopped recorder, ends
                    // the loop so the recorder is released.
                    if (read <= 0) break;
                    state.setBufferSize(read);
                    // Timestamps the chunk when the read returns, in microseconds of the monotonic
                    // clock.
                    state.setTimestamp(System.nanoTime() / 1000);
                    emitFrame(pcm, read, state);
                }
                // The thread that owns the recorder stops and releases it, so onStop never waits
                // on audio I/O.
                record.stop();
                record.release();
            }
        }, getName());
        reader.start();
        return true;
    }

    @Override
    protected void onStop() {
        // Returns at once; a new onStart before the old thread exits starts a second thread with
        // its own recorder, and the old loop ends on its next check.
        reader = null;
    }
}
