package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StreamManagerTest {
    private static final String URL = "rtmp://127.0.0.1/live/key";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets the test read seen while callbacks append to it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * The same instance serves every test, which is why engine() resets its warning flag and
     * callback each time.
     */
    private final StreamManager manager = StreamManager.getInstance();
    private AppFlags settings;

    private final StreamStateListener listener = new StreamStateListener() {
        public void onStarting() { seen.add("starting"); }
        public void onError(String error) { seen.add("error " + error); }
        public void onStarted(int code, String message) { seen.add("started " + code + " " + message); }
        public void onStopped() { seen.add("stopped"); }
    };

    @Before
    public void engine() throws Exception {
        EngineTestSupport.startEngine(app);
        settings = new AppFlags(app);
        // The manager is one per process: a broken pipe reported as a retry leaves further
        // reports off until handleStreamError turns them back on.
        manager.networkWarningAllowed = true;
        manager.setCallback(new StreamEventListener() {
            public void onRecordingStopped() { }
            public void onRetry(String error) { seen.add("retry " + error); }
            public void onRecordingStarted() { }
            public void onCodecStopped() { }
        });
    }

    @After
    public void stop() throws Exception {
        manager.stopStream(listener);
        // Looper time is advanced so that delayed work queued around the stop runs before the
        // engine is shut down.
        later(20);
        EngineTestSupport.stopEngine();
    }

    private void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Unlike a plain wait, await fails the test on timeout and puts the collected events in the
     * failure message.
     */
    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(seen.toString(), condition.getAsBoolean());
    }

    private void startStreaming() throws Exception {
        settings.saveRtmpUrl(URL);
        manager.startStream(app, listener);
        // "started 0 null" is onStarted with code 0 and a null message; a start with no URL
        // reports code -1 instead.
        await(() -> seen.contains("started 0 null"));
        // the connect event starts the 10-second raises just after it reports the start
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiveOutputNode output() throws Exception {
        // liveOutput is a static field of VLiveComp, so it is read reflectively with a null
        // receiver.
        return (LiveOutputNode) EngineTestSupport.field(VLiveComp.class, "liveOutput").get(null);
    }

    /** The live output reports a failed send with its errno. */
    private void status(int errno) throws Exception {
        // The errno goes in the last argument; these tests use 62 for congestion and 32 for a
        // broken pipe.
        manager.onEvent(output(), 20483, -1, errno);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamsToTheStoredUrlAndAdaptsToTheNetwork() throws Exception {
        startStreaming();
        assertEquals(URL, EngineTestSupport.field(LiveOutputNode.class, "url").get(output()));
        // The state is 1 while streaming and 0 once stopped.
        assertEquals(1, manager.getState());

        int before = VLiveComp.getVideoCodecBitrate();
        RtmpTransport.failNextSend(62);
        await(() -> VLiveComp.getVideoCodecBitrate() != before);
        // One congestion failure cuts the video bitrate to 90 %, truncated to an int; for example
        // 2000000 becomes 1800000.
        assertEquals((int) (before * 0.9), VLiveComp.getVideoCodecBitrate());

        later(10); // the congestion notice holds further notices back for 10 s
        RtmpTransport.failNextSend(32);
        // Without close_on_network_error, a broken pipe is reported through the callback's onRetry
        // with this text and the stream keeps going.
        await(() -> seen.contains("retry Network connection lost. Reconnecting…"));

        manager.stopStream(listener);
        // onStopped is already the last event right after stopStream returns, with no waiting in
        // between.
        assertEquals("stopped", seen.get(seen.size() - 1));
        assertEquals(0, manager.getState());
    }

    @Test
    public void congestionCutsOncePerFiveSecondsAndRaisesStayUnderTheCutsAndTheMax() throws Exception {
        startStreaming();
        int rate = VLiveComp.getVideoCodecBitrate();
        List<Integer> expected = new ArrayList<>();
        List<Integer> rates = new ArrayList<>();
        status(62);
        status(62); // within 5 s of the first cut
        rates.add(VLiveComp.getVideoCodecBitrate());
        // The second failure fell inside the 5 s window, so only one cut shows. From 1000 the rate
        // would be 900.
        expected.add(rate = (int) (rate * 0.9));
        later(5);
        status(62);
        rates.add(VLiveComp.getVideoCodecBitrate());
        // Five seconds on, a new failure cuts again: 900 becomes 810.
        expected.add(rate = (int) (rate * 0.9));
        later(5); // the raise due now would pass 90 % of the average cut rate
        rates.add(VLiveComp.getVideoCodecBitrate());
        // No raise is applied, so the rate stays at 810.
        expected.add(rate);
        status(62);
        later(5);
        status(62);
        // The two later cuts, 5 s apart, each take 10 % with truncation at every step: 810 becomes
        // 729 and then 656.
        rate = (int) ((int) (rate * 0.9) * 0.9);
        // after four cuts the raise stays under that average, but not under the maximum
        settings.getEditor().putInt("max_bitrate", (int) (rate * 1.1)).commit();
        later(5);
        rates.add(VLiveComp.getVideoCodecBitrate());
        expected.add(rate);
        settings.getEditor().remove("max_bitrate").commit();
        // With the cap removed, ten more seconds bring one 10 % raise: (int) (656 × 1.1) = 721.
        later(10);
        rates.add(VLiveComp.getVideoCodecBitrate());
        expected.add((int) (rate * 1.1));
        assertEquals(expected, rates);
    }

    @Test
    public void aBrokenPipeClosesWhenSetToAndReportsOncePerFifteenSeconds() throws Exception {
        // With close_on_network_error set, a broken pipe ends in onError instead of a retry.
        settings.getEditor().putBoolean("close_on_network_error", true).commit();
        startStreaming();
        status(32);
        status(32);
        // The second failure came within 15 s of the first and was not reported. After 15 s the
        // third one is, so two errors appear and no "stopped" event does.
        later(15);
        status(32);
        String error = "error The network connection could not be restored. Streaming stopped.";
        assertEquals(Arrays.asList("starting", "started 0 null", error, error), seen);
    }

    @Test
    public void aStreamErrorStopsTheStreamAndItsCloseRestartsIt() throws Exception {
        startStreaming();
        // The error text is shown as a toast, and the stream then stops and starts again, giving
        // five events in all.
        manager.handleStreamError("lost");
        assertEquals("lost", ShadowToast.getTextOfLatestToast());
        await(() -> seen.size() == 5);
        assertEquals(Arrays.asList("starting", "started 0 null", "stopped", "starting", "started 0 null"), seen);
        assertTrue(VLiveComp.isLiveOutputRunning());
    }

    @Test
    public void withNoRtmpUrlStoredTheStartFails() throws Exception {
        // No URL was saved in this test, so the start reports code -1 and the state stays 0.
        manager.startStream(app, listener);
        await(() -> seen.size() == 2);
        assertEquals(Arrays.asList("starting", "started -1 null"), seen);
        assertEquals(0, manager.getState());
    }

    @Test
    public void aRecordingCountsAsUnderWayFromItsStartToItsStop() throws Exception {
        // Setting a mux output path already counts as a recording under way, and stopMux ends it.
        VLiveComp.setMuxOutputPath(new File(app.getFilesDir(), "r.mp4").getPath());
        assertTrue(manager.isRecording());
        VLiveComp.stopMux(true);
        assertFalse(manager.isRecording());
    }
}
