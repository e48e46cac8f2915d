/*
 * Drives the muxer's open and stop paths through VLiveComp on a licensed engine, and records in
 * order the StreamEventListener callbacks that StreamManager delivers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MuxerNodeTest {

    @After
    public void stopEngine() throws Exception {
        // Runs after every test, so the next test in the same process finds the engine off.
        EngineTestSupport.stopEngine();
    }


    @Test
    public void aFileThatCannotBeOpenedIsReportedAsStoppedAndAnEmptyRecordingAsNothing() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        Context app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        StreamManager.getInstance().setCallback(new StreamEventListener() {
            public void onRecordingStopped() { events.add("stopped"); }
            public void onRetry(String error) { events.add("retry"); }
            public void onRecordingStarted() { events.add("started"); }
            public void onCodecStopped() { events.add("codec stopped"); }
        });
        // A regular file used as a directory, so a.mp4 under it cannot be created.
        File notADirectory = new File(app.getFilesDir(), "file");
        notADirectory.createNewFile();

        VLiveComp.setMuxOutputPath(new File(notADirectory, "a.mp4").getPath());
        assertFalse(VLiveComp.isMuxRunning());
        // One looper pass delivers the callbacks that the failed open posted.
        EngineTestSupport.waitFor(0, () -> true);
        assertEquals("[stopped]", events.toString());

        // opened, but stopped before the encoders sent anything
        VLiveComp.setMuxOutputPath(new File(app.getFilesDir(), "b.mp4").getPath());
        // Stopped right after opening, before any encoded data: "started" is added but no second
        // "stopped", so the empty recording is reported as nothing more.
        VLiveComp.stopMux(true);
        EngineTestSupport.waitFor(0, () -> true);
        assertEquals("[stopped, started]", events.toString());
    }
}
