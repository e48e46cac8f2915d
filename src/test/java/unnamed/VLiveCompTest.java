/*
 * Drives the app under Robolectric through MainActivity and checks the engine's static state in
 * VLiveComp and AppFlags. The tests cover: recording from the record button to an MP4 in the video
 * folder, an emergency clip in the looped screen-capture mode, the built-in mic and camera
 * starting after permissions are granted, nothing recorded while the engine is off, and a
 * watermark asked for before the engine runs. Each test starts or stops the engine itself. The
 * @After step clears after-effect views and stops the engine, so the next test does not inherit
 * that static state. Waits poll EngineTestSupport.waitFor up to a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.camera2.CameraCharacteristics;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.screen.ScreenCaptureService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VLiveCompTest {

    @After
    public void stopEngine() throws Exception {
        new AfterEffectViewManager(RuntimeEnvironment.getApplication()).clearAll();
        EngineTestSupport.stopEngine();
    }


    private static File videoDir() {
        // The folder that finished recordings are counted in; the tests expect exactly one file
        // there after one recording.
        return new File(RecordingUtils.getStorageRoot(RuntimeEnvironment.getApplication(), false), "CameraFiBlackBox/video");
    }

    private static int recordIcon(MainActivity activity) {
        // Gives the drawable resource the button's image was created from, so the tests can tell
        // R.drawable.record from R.drawable.record_selected.
        return shadowOf(activity.mainLayout.shotButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theRecordButtonRecordsTheBuiltInCameraToAnMp4AndTheButtonAndTimerFollowTheRecorder() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        final MainActivity activity = EngineTestSupport.launchMain();
        activity.mainLayout.shotButton.performClick();
        // The click must turn AppFlags.isRecording on and switch the button to its selected icon.
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        assertEquals(R.drawable.record_selected, recordIcon(activity));
        // A timer text that has left "00:00:00" shows that the recording time is counting.
        assertTrue(EngineTestSupport.waitFor(20000, () -> !activity.mainLayout.recordingTimeText.getText().toString().equals("00:00:00")));
        // the picture recorded is the graph's, whose base layer is the camera, streaming
        assertTrue(VLiveComp.isBuiltinCamSelected() && ((Camera2Node) VLiveComp.builtinCamera).captureSession != null);

        activity.mainLayout.shotButton.performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> !AppFlags.isRecording));
        assertEquals(R.drawable.record, recordIcon(activity));
        // After the second click stops recording, exactly one non-empty .mp4 file is expected.
        File[] files = videoDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void inLoopModeTheEmergencyButtonLeavesAClip() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        final MainActivity activity = EngineTestSupport.launchMain();
        // Turns on impact-detection recording, the setting under which the emergency button is
        // tested.
        new AppFlags(activity).setImpactDetectionRecording(true);
        // The test goes on only once SpeedEffectManager gives a GPS time text.
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getGpsTimeText() != null));
        // leaving the app starts screen mode, which records in a loop
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, going to the background is expected to start
        // ScreenCaptureService.
        activity.onEnterBackground(activity);
        // Robolectric does not run a started service by itself, so the test builds the service
        // from the intent the activity started and runs create and onStartCommand (flags 0, start
        // id 1).
        Robolectric.buildService(ScreenCaptureService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(VLiveComp.isEncodeEnabled() && VLiveComp.isVideoCodecRunning());

        // Lets a second pass with the encoder running before the emergency button is pressed.
        Thread.sleep(1000);
        activity.findViewById(R.id.imageViewEmergency).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> ShadowToast.showedToast(activity.getString(R.string.Emergency_shooting_is_complete))));
        File[] files = videoDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        // Once the clip is saved and the toast shown, the muxer must no longer be running.
        assertFalse(VLiveComp.isMuxRunning());
    }

    @Test
    public void theBuiltInMicRunsFromTheStart() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.launchMain();
        // Audio node 0 is expected to be the built-in mic, already running right after launch.
        MediaNode mic = (MediaNode) VLiveComp.getAudioNode(0);
        assertEquals("builtin_mic", mic.getName());
        assertTrue(mic.isRunning());
    }

    @Test
    public void onAFirstStartTheBuiltInCameraAndMicStartOnceTheUserAllowsThem() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        ShadowSettings.setCanDrawOverlays(true);
        // The two permissions are passed to startMain; for 500 ms after launch the camera and
        // audio node 0 must stay null.
        final MainActivity activity = EngineTestSupport.startMain(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).get();
        // A condition that is never true makes this a plain 500 ms pause.
        EngineTestSupport.waitFor(500, () -> false);
        assertNull(VLiveComp.builtinCamera);
        assertNull(VLiveComp.getAudioNode(0));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application lets later permission checks pass; delivering the
        // result to the activity is what makes it go on to start the camera and mic.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];   // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(EngineTestSupport.waitFor(20000, () -> VLiveComp.builtinCamera instanceof Camera2Node
                && ((Camera2Node) VLiveComp.builtinCamera).captureSession != null));
        // The opened camera must be the one added as "back" at the start.
        assertEquals("back", ((Camera2Node) VLiveComp.builtinCamera).cameraDevice.getId());
        MediaNode mic = (MediaNode) VLiveComp.getAudioNode(0);
        assertTrue(mic.getName().equals("builtin_mic") && mic.isRunning());

        // One record and stop cycle, one second apart, must leave exactly one non-empty MP4.
        activity.mainLayout.shotButton.performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        EngineTestSupport.waitFor(1000, () -> false);
        activity.mainLayout.shotButton.performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> !AppFlags.isRecording));
        File[] files = videoDir().listFiles();
        assertTrue(files.length == 1 && files[0].getName().endsWith(".mp4") && files[0].length() > 0);
    }

    @Test
    public void withoutTheLicenceTheRecordButtonRecordsNothing() throws Exception {
        // With the engine stopped, the record button is pressed twice, and nothing may be
        // recorded.
        EngineTestSupport.stopEngine();
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        MainActivity activity = EngineTestSupport.launchMain();
        activity.mainLayout.shotButton.performClick();
        EngineTestSupport.waitFor(1000, () -> false);
        activity.mainLayout.shotButton.performClick();
        EngineTestSupport.waitFor(500, () -> false);

        assertFalse(AppFlags.isRecording || VLiveComp.isMuxRunning());
        assertEquals(R.drawable.record, recordIcon(activity));
        assertTrue(activity.mainLayout.shotButton.isEnabled());
        // File.listFiles gives null when the folder does not exist, so the video folder must not
        // even have been created.
        assertNull(videoDir().listFiles());
        // nor is the camera opened for an engine that is off
        assertNull(((Camera2Node) VLiveComp.builtinCamera).cameraDevice);
    }

    @Test
    public void aWatermarkAskedForBeforeTheEngineRunsIsSkippedAndComesOnceItRuns() throws Exception {
        EngineTestSupport.stopEngine();
        // The first call comes while the engine is off; only the call after start is checked, and
        // it must put a running "camerafi_watermark" node at index 0.
        VLiveComp.addWatermark(RuntimeEnvironment.getApplication());

        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        VLiveComp.addWatermark(RuntimeEnvironment.getApplication());
        MediaNode watermark = (MediaNode) VLiveComp.getNodeAt(0);
        assertTrue(watermark.getName().equals("camerafi_watermark") && watermark.isRunning());
    }
}
