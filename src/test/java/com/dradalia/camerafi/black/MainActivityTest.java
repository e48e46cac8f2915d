/*
 * Runs the main screen under Robolectric on a device prepared by EngineTestSupport. Before each
 * test it resets the static run, recording and file-name state, because these statics outlive a
 * single activity and would carry over between tests. The tests cover the intro, the screen-on
 * flag, the record button, Back timing while recording, the elapsed-time display, the continue
 * dialog and the update check. The update test serves an edited app_config from a local HTTP
 * server and routes requests to it through the http proxy system properties, which @After clears
 * after stopping the server.
 */
package com.dradalia.camerafi.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppFlags;
import unnamed.AppState;
import unnamed.EngineTestSupport;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private HttpServer server;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        EngineTestSupport.prepareDevice();
        AppState.appIsRun = false;
        AppFlags.isRecording = false;
        MainActivity.recordingFileName = "";
    }

    @After
    public void stopServer() {
        // Only the update test sets server. stop(0) closes it without waiting for exchanges in
        // progress.
        if (server != null) server.stop(0);
        // The proxy properties are JVM-wide, so they are cleared here; otherwise later tests would
        // send requests to the port of a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private ActivityController<MainActivity> launch() {
        return EngineTestSupport.startMain();
    }

    @Test
    public void launcherOpensTheMainScreenAndTheIntroEndsTheSplash() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(activity.mainLayout.isShown());
        assertTrue(AppFlags.cameraReady);
        // the intro waits for the banner on its own threads, then reports step 2
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppState.appIsRun));
        assertEquals(View.VISIBLE, activity.mainLayout.getBannerLayout().getVisibility());
    }

    @Test
    public void theMainScreenKeepsTheDisplayOn() {
        MainActivity activity = launch().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void recordButtonNamesTheRecordingAndIsUsableAgain() {
        EngineTestSupport.addAvcEncoder();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.imageViewShot).performClick();
        // The name must be eight digits, an underscore and six digits. The actual name is the
        // assertion message, so a failure shows it.
        assertTrue(MainActivity.recordingFileName, MainActivity.recordingFileName.matches("\\d{8}_\\d{6}"));
        assertTrue(activity.mainLayout.shotButton.isEnabled());
    }

    @Test
    public void recordButtonTellsWhenTheDeviceCannotEncodeTheSize() {
        // Unlike the test above, no AVC encoder is added here, so the press ends in a toast naming
        // the 854 X 480 size, and the button stays usable.
        MainActivity activity = launch().get();
        activity.findViewById(R.id.imageViewShot).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("854 X 480"));
        assertTrue(activity.mainLayout.shotButton.isEnabled());
    }

    @Test
    public void backExitsAtOnceWhenIdleAndOnTheSecondPressWhileRecording() {
        MainActivity idle = launch().get();
        idle.onBackPressed();
        assertTrue(idle.isFinishing());

        MainActivity recording = launch().get();
        // Marks a recording as running, which makes a single Back press arm backPressPending
        // instead of exiting.
        recording.onRecordingStarted();
        recording.onBackPressed();
        assertFalse(recording.isFinishing());
        assertTrue(USBCamActivity.backPressPending);
        // Idling 2100 ms lets the pending press lapse, so one more press would only arm it again.
        // The two presses that follow are needed to exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(USBCamActivity.backPressPending);
        recording.onBackPressed();
        recording.onBackPressed();
        assertTrue(recording.isFinishing());
    }

    @Test
    public void backAfterTheIntroLeavesTheReleasedScreenAlone() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppState.appIsRun));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // the speed panel's wait ends with the release: nothing lays out the screen that is gone
        EngineTestSupport.waitFor(1000, () -> false);
    }

    @Test
    public void elapsedTimeShowsHoursMinutesSeconds() throws Exception {
        MainActivity activity = launch().get();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, hence "01:02:05". Idling 1100 ms lets the
        // display update at least once.
        activity.settings.setTimerStartTime(System.currentTimeMillis() - 3725000);
        activity.onRecordingStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("01:02:05", activity.mainLayout.recordingTimeText.getText().toString());
        activity.onRecordingStopped();
        // Waits 300 ms so the reset after stopping reaches the text view and the stored start
        // time.
        EngineTestSupport.waitFor(300, () -> false);
        assertEquals("00:00:00", activity.mainLayout.recordingTimeText.getText().toString());
        assertEquals(0L, activity.settings.getTimerStartTime());
    }

    @Test
    public void unfinishedRecordingAsksToContinue() {
        // A stored record-started flag with a start time of 1 is enough for the launch to show the
        // continue-recording dialog.
        new AppFlags(app).getEditor().putBoolean(AppFlags.KEY_RECORD_STARTED, true)
                .putLong(AppFlags.KEY_BROADCAST_START_TIME, 1L).commit();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.continue_recording_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aNewerVersionInTheAppConfigShowsSoftwareUpdate() throws Exception {
        Path www = Files.createTempDirectory("www");
        Path config = Files.createDirectories(www.resolve("update/black/common")).resolve("app_config");
        Files.write(config, new String(Files.readAllBytes(Paths.get("stubs/server/www/update/black/common/app_config")))
                .replace("<new_version>", "<new_version>1.0.0.1").replace("<notify_update>false", "<notify_update>true").getBytes());
        // Port 0 lets the system choose a free port, which is read back for the proxy port.
        server = StandInServer.start(0, www.toString());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        launch();
        // The update check finishes off the main thread, so the test polls up to 20 s for the
        // latest dialog to carry the software-update title.
        assertTrue(EngineTestSupport.waitFor(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.software_update).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
    }
}
