/*
 * Exercises AvRecorder end to end. Tracks are added before start, and a listener records onStart
 * and onStop. Frames and PCM are written in a polling loop until the recorder reports it has
 * started. stopRecorder stops any recorder a test leaves running. Tests then check the listener
 * order, the output file and, through reflection, the audio encoder's input format.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvRecorderTest {
    private AvRecorder recorder;

    @After
    public void stopRecorder() {
        if (recorder != null && recorder.isRunning()) recorder.stop();
    }

    @Test
    public void framesAndPcmAreRecordedBetweenStartAndStop() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "av.mp4").getPath();
        // CopyOnWriteArrayList lets the listener add entries while the test thread reads the list
        // inside waitFor.
        List<String> heard = new CopyOnWriteArrayList<>();
        recorder = new AvRecorder(path).addVideoTrack(320, 240).addAudioTrack(44100, 2, 64000);
        recorder.setListener(new AvRecorder.RecorderListener() {
            public void onStart(String p) { heard.add("start " + p); }
            public void onStop(String p) { heard.add("stop " + p); }
        });
        recorder.start();
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        byte[] pcm = new byte[256];
        Arrays.fill(pcm, (byte) 7);
        // A one-element array, so the polling lambda can advance the timestamp between rounds.
        long[] time = {0};
        // the muxer starts once both encoders have told their format, which their drains do
        assertTrue(EngineTestSupport.waitFor(10000, () -> {
            recorder.writeVideoFrame(frame, time[0]);
            recorder.writeAudio(pcm, pcm.length, time[0]);
            time[0] += 33333;
            return !heard.isEmpty();
        }));
        recorder.writeAudio(pcm, pcm.length, time[0]);
        recorder.stop();

        assertTrue(EngineTestSupport.waitFor(10000, () -> heard.size() == 2));
        assertEquals(Arrays.asList("start " + path, "stop " + path), heard);
        // A non-empty file shows the muxer wrote data between start and stop.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void aMonoTrackIsEncodedMonoAndPcmLongerThanAnInputBufferGoesInInOrder() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mono.mp4").getPath();
        List<String> heard = new CopyOnWriteArrayList<>();
        recorder = new AvRecorder(path).addAudioTrack(44100, 1, 64000);
        recorder.setListener(new AvRecorder.RecorderListener() {
            public void onStart(String p) { heard.add("start"); }
            public void onStop(String p) { heard.add("stop"); }
        });
        // The encoder field is private, so it is read by reflection to check the format it was
        // configured with.
        MediaEncoder audio = (MediaEncoder) EngineTestSupport.field(AvRecorder.class, "audioEncoder").get(recorder);
        assertEquals(1, audio.codec.getInputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT));

        recorder.start();
        assertTrue(EngineTestSupport.waitFor(10000, () -> {
            // Small writes repeat until onStart is heard; only then is the real buffer written.
            recorder.writeAudio(new byte[4], 4, 0);
            return !heard.isEmpty();
        }));
        // more than one of the codec's input buffers
        byte[] pcm = new byte[3000];
        // The bytes follow a varying pattern rather than one constant value. A match in the file
        // therefore shows these bytes kept their order.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i % 251);
        recorder.writeAudio(pcm, pcm.length, 1000);
        recorder.stop();
        assertTrue(EngineTestSupport.waitFor(10000, () -> heard.size() == 2));

        byte[] file = Files.readAllBytes(new File(path).toPath());
        // The 3000 bytes must appear as one contiguous run in the output. Splitting them over
        // several input buffers must not reorder them.
        assertTrue(indexOf(file, pcm) >= 0);
    }

    private static int indexOf(byte[] in, byte[] part) {
        // Tries every offset where part still fits, copying a slice each time. Returns the first
        // match or -1; an empty part matches at 0.
        for (int i = 0; i + part.length <= in.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(in, i, i + part.length), part)) return i;
        }
        return -1;
    }

    @Test
    public void aStartThatCannotOpenTheFileEndsTheRecorder() throws Exception {
        // A plain file that is then used as a parent directory, so the output path under it cannot
        // be created.
        File notADirectory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "file");
        notADirectory.createNewFile();
        recorder = new AvRecorder(new File(notADirectory, "a.mp4").getPath()).addVideoTrack(320, 240).addAudioTrack(44100, 2, 64000);
        recorder.start();
        // The failed open has to end the recorder by itself, since no stop call is made.
        assertTrue(EngineTestSupport.waitFor(10000, () -> !recorder.isRunning()));
        assertFalse(new File(notADirectory, "a.mp4").exists());
    }
}
