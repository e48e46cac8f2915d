/*
 * Starts the licensed engine before each test and MainActivity through EngineTestSupport. It then
 * feeds shadow location fixes and accelerometer samples and follows their effect on overlay views,
 * engine nodes, files on external storage and toasts. Static overlay state is cleared both before
 * and after each test, since tests in one process would otherwise see the managers, effect lists
 * and shake time of earlier starts. Waits go through EngineTestSupport.waitFor, which advances the
 * main looper, so posted view work runs while engine threads run in real time. sendFix and shake
 * space their inputs in both real and looper time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.screen.ScreenCaptureService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The overlays of the started app, behind the SDK licence check: the speed/time panel, the speed
 * gauge, placed effects, the effect catalogue, the shock clip and the GPS track.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings over the test application; tests that need one write it before calling startMain.
     */
    private final AppFlags settings = new AppFlags(app);

    @Before
    public void licensedEngineAndOverlayPermission() throws Exception {
        // Also cleared before the start, because a test class run earlier in the same process may
        // have left these fields set.
        forgetEarlierOverlays();
        EngineTestSupport.startEngine(app);
        // Overlays are allowed by default; the tests about that permission turn it off themselves.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void engineOffAndOverlaysForgotten() throws Exception {
        // Engine off first, then overlays forgotten: the reverse of the start.
        EngineTestSupport.stopEngine();
        forgetEarlierOverlays();
    }

    /**
     * Clears what an earlier test of the same process left in the overlays' static fields (a new
     * process has none of it), so that the next start of the app builds its overlays afresh.
     */
    public static void forgetEarlierOverlays() throws Exception {
        for (Class<?> type : new Class<?>[] {SpeedEffectManager.class, LocationSpeedController.class, AfterEffectViewManager.class, DateTimeClock.class}) {
            for (Field f : type.getDeclaredFields()) {
                // the panel's and shock value's nodes are made once and reused, as threads of earlier starts expect
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || f.getType().isPrimitive()
                        || f.getType() == InputSurfaceStream.class) continue;
                f.setAccessible(true);
                // Collections are emptied in place rather than replaced, so code holding the same
                // instance sees them empty; other references become null.
                if (f.get(null) instanceof Collection) ((Collection<?>) f.get(null)).clear();
                else f.set(null, null);
            }
        }
        // This is a primitive field of another class, so the loop above never reaches it.
        // Resetting it keeps a shake time from an earlier test out of this test's handling.
        ShakeDetector.lastShakeTime = 0;
    }

    @Test
    public void aFirstStartAsksForTheOverlayPermissionAndThePanelShowsOnceItIsAllowed() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> main = EngineTestSupport.startMain();
        Intent asked;
        // Started activities are taken in order until the overlay-permission request. If none
        // comes, asked ends as null and the assertion below fails with an exception.
        do {
            asked = shadowOf(main.get()).getNextStartedActivity();
        } while (asked != null && !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction()));
        assertEquals("package:" + app.getPackageName(), asked.getDataString());

        ShadowSettings.setCanDrawOverlays(true);   // allowed there, and back
        main.pause().resume();
        MainEffectLayout panel = MainActivity.locationRecorder.getAddressTimeView();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null && panel.isAttachedToWindow()));
        sendFix(37.5, 20);   // 72 km/h
        TextView speed = panel.findViewById(R.id.mainEffectTextViewSpeed);
        assertTrue(EngineTestSupport.waitFor(20000, () -> speed.getText().toString().equals("72")));
    }

    @Test
    public void locationAllowedInAnswerToTheRequestStartsTheUpdates() throws Exception {
        EngineTestSupport.prepareDevice();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built directly rather than through startMain, with location denied by the line above;
        // overlays were already cleared in the @Before.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The GPS manager exists even while location is denied; fixes are expected on the panel
        // only after the grant.
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 0 and a granted result, as the system delivers them once the user allows
        // location.
        main.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        sendFix(37.5, 20);
        TextView speed = MainActivity.locationRecorder.getAddressTimeView().findViewById(R.id.mainEffectTextViewSpeed);
        assertTrue(EngineTestSupport.waitFor(20000, () -> speed.getText().toString().equals("72")));
    }

    @Test
    public void panelShowsSpeedInTheUnitSetAndTicksTheTime() throws Exception {
        // Written before the start, so the panel comes up in miles per hour.
        settings.setSpeedUnit(AppFlags.SPEED_UNIT_MPH);
        EngineTestSupport.startMain().get();
        MainEffectLayout panel = MainActivity.locationRecorder.getAddressTimeView();
        TextView speed = panel.findViewById(R.id.mainEffectTextViewSpeed);
        TextView time = panel.findViewById(R.id.mainEffectTextViewTime);
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null && panel.isAttachedToWindow()));
        assertEquals("mi/h", ((TextView) panel.findViewById(R.id.mainEffectTextViewSpeedUnit)).getText().toString());

        sendFix(37.5, 20);   // 72 km/h
        // 20 m/s is 72 km/h, or 44.74 mph (72 / 1.609344); since the panel shows 44, the value is
        // cut rather than rounded.
        assertTrue(EngineTestSupport.waitFor(20000, () -> speed.getText().toString().equals("44")));
        String shown = time.getText().toString();
        // Date and time in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(shown.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A changed text shows the clock ticks while the looper and real time advance.
        assertTrue(EngineTestSupport.waitFor(20000, () -> !time.getText().toString().equals(shown)));
    }

    @Test
    public void gaugePlaysInLandscapeAndItsNeedleFollowsSpeedUpTo180() throws Exception {
        EngineTestSupport.startMain().get();
        // The gauge is the first effect in the list, and it must be attached before its node is
        // checked.
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getEffectList().count() > 0
                && SpeedEffectManager.getEffectList().getAfterEffect(0).getAnimationView().isAttachedToWindow()));
        EffectViewState gauge = SpeedEffectManager.getEffectList().getAfterEffect(0);
        assertTrue(nodeVisible(gauge.getSource()));

        // 30 m/s is 108 km/h; a needle angle of 108 degrees means one degree per km/h.
        sendFix(37.5, 30);
        assertTrue(EngineTestSupport.waitFor(20000, () -> Math.abs(needleAngle(gauge.getAnimationView()) - 108) < 0.5));
        sendFix(37.6, 60);   // 216 km/h
        // 216 km/h would give 216 degrees, but the needle stops at 180.
        assertTrue(EngineTestSupport.waitFor(20000, () -> Math.abs(needleAngle(gauge.getAnimationView()) - 180) < 0.5));
    }

    @Test
    public void portraitStartLaysOutPanelAndHidesGauge() throws Exception {
        // Stored before the start, so the screen lays out in this orientation from the beginning.
        settings.setScreenOrientation(1);
        EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getEffectList().count() > 0
                && SpeedEffectManager.getEffectList().getAfterEffect(0).getAnimationView().isAttachedToWindow()));
        EngineTestSupport.waitFor(1500, () -> false);   // setRotation acts after 1 s
        assertFalse(nodeVisible(SpeedEffectManager.getEffectList().getAfterEffect(0).getSource()));
        TextView speed = MainActivity.locationRecorder.getAddressTimeView().findViewById(R.id.mainEffectTextViewSpeed);
        // In portrait the speed text is 13 units scaled by the display density, for example 13 px
        // at density 1 or 26 px at density 2.
        assertEquals(13 * app.getResources().getDisplayMetrics().density, speed.getTextSize(), 0.01);
    }

    @Test
    public void effectIsDraggedResizedAndStartedAtItsFrameAndKeptInRecent() throws Exception {
        MainActivity main = EngineTestSupport.startMain().get();
        // the speedometer is on, and the catalogue that the started effect is looked up in is read
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getEffectList().count() > 0
                && "speed animation_pin33.json".equals(IntroUpdater.afterEffectManager.findItem("0_default/speed animation_pin33.json").json)));
        AfterEffectViewManager effects = SpeedEffectManager.getEffectList();
        // The effect is added after the speedometer, and the test then addresses it as index 1.
        effects.addAfterEffect("sticker");
        effects.setAnimationAt(1, "0_default/speed animation_pin33.json");
        VariableRatioView frame = effects.getAfterEffect(1).getFrameView();
        View move = frame.getMoveView();
        int left = margin(move, true), top = margin(move, false), width = move.getLayoutParams().width;
        // Dragging the move view by (100, 50) shifts its left and top margins by the same amounts;
        // dragging the resize button by (60, 60) widens it by 60.
        drag(move, 100, 50);
        drag(frame.findViewById(R.id.layout_selection_preview_resize_btn), 60, 60);
        assertEquals(left + 100, margin(move, true));
        assertEquals(top + 50, margin(move, false));
        assertEquals(width + 60, move.getLayoutParams().width);

        // The on button hides the frame and starts the effect as an engine node at the frame's
        // place.
        frame.findViewById(R.id.layout_selection_preview_on_btn).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> frame.getVisibility() == View.INVISIBLE));
        InputSurfaceStream node = effects.getAfterEffect(1).getSource();
        int i = VLiveComp.getNodeIndex(node);
        // The node's position must equal the frame's view position as normalised by the main
        // layout, within 1e-6.
        assertEquals(main.mainLayout.toNormalizedX(move.getX(), move.getWidth()), VLiveComp.getNodeX(node, i, VLiveComp.getMainDisplay()), 1e-6);
        assertEquals(main.mainLayout.toNormalizedY(move.getY(), move.getHeight()), VLiveComp.getNodeY(node, i, VLiveComp.getMainDisplay()), 1e-6);
        double w = VLiveComp.getNodeWidth(node, i, VLiveComp.getMainDisplay());
        // The node's width is the view width taken back to preview scale and then divided by
        // ScreenDimensions.WIDE_WIDTH; for example, 300 px at scale 1.5 is 200 before that
        // division.
        assertEquals(move.getWidth() / main.getPreviewSize().getScale() / ScreenDimensions.WIDE_WIDTH, w, 1e-6);

        AfterEffectManager.recentItems.clear();   // read back as the next start does
        new AfterEffectManager(app);
        // The rebuilt manager fills recentItems in the background, so the list is polled; the
        // stored width must match the node's within 0.01.
        assertTrue(EngineTestSupport.waitFor(20000, () -> AfterEffectManager.recentItems.stream().anyMatch(recent ->
                recent.json.equals("speed animation_pin33.json") && Math.abs(recent.videoSourcePosition.width - w) < 0.01)));
    }

    @Test
    public void catalogueComesFromTheMakersServerWhenItAnswers() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        File folder = new File(www, "BlackBox/1_test");
        folder.mkdirs();
        // A catalogue holding a version, one category in folder 1_test, and one item whose json,
        // thumbnail and position point into that folder.
        Files.write(new File(www, "BlackBox/after_effects.xml").toPath(), ("<after_effects><version>1.0.0.0</version>"
                + "<category folder=\"1_test\" thumbnail=\"t.png\" selected=\"t.png\"/>"
                + "<data folder=\"1_test\" thumbnail=\"t.png\" json=\"t.json\" position=\"0:0:0.2:0.2\" images_count=\"0\"/>"
                + "</after_effects>").getBytes());
        // The thumbnail must be a real image, so one from the test resources is copied in.
        try (InputStream png = getClass().getResourceAsStream("/after-effects/0_recent/recent.png")) {
            Files.copy(png, new File(folder, "t.png").toPath());
        }
        // over HTTPS on the port of its URLs, at the host that the tests' hosts file puts here
        com.sun.net.httpserver.HttpServer standIn = server.StandInServer.startHttps(443, www.getPath());
        // Emptied, so the item can appear only by the catalogue being read again.
        AfterEffectManager.items.clear();
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.StandInServer.tls().getSocketFactory());
        try {
            EngineTestSupport.startMain().get();
            File thumbnail = new File(app.getFilesDir(), "BlackBox/1_test/t.png");
            // The thumbnail in the app's files directory and the item found by folder/json show
            // that both the list and its assets were fetched.
            assertTrue(EngineTestSupport.waitFor(20000, () -> thumbnail.exists()
                    && IntroUpdater.afterEffectManager.findItem("1_test/t.json") != null));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
            standIn.stop(0);
        }
    }

    @Test
    public void shockWhileLoopRecordingSavesTheClipAndItsGpxOnlyPastThresholdAndGuard() throws Exception {
        settings.setImpactDetectionRecording(true);
        settings.setShockSensorSensitivity(5000);
        settings.setShockSensorValueShown(true);
        ActivityController<MainActivity> main = EngineTestSupport.startMain();
        // The shake detector and the running shock-value node must exist before any samples are
        // sent.
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.shakeDetector != null
                && SpeedEffectManager.getShakeText() != null && SpeedEffectManager.getShakeText().isRunning()));
        assertTrue(nodeVisible(SpeedEffectManager.getShakeText()));   // the value shows in the picture
        main.pause().stop();   // leaving the app starts screen mode, which loop-records
        Intent service;
        // Started services are read in order until the screen capture service; any other intent
        // before it is skipped.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(ScreenCaptureService.class.getName()));
        // The service is built from that intent and given a start command with flags 0 and start
        // id 1.
        Robolectric.buildService(ScreenCaptureService.class, service).create().startCommand(0, 1);
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFiBlackBox/video");
        File gpx = new File(Environment.getExternalStorageDirectory(), "CameraFiBlackBox/gpx");

        shake(400);          // within 5.5 s of the loop's start
        // A real sleep, not looper time, to get past the 5.5 s window after the loop starts.
        Thread.sleep(5600);
        shake(30);           // under the sensitivity set
        assertTrue(MainActivity.locationRecorder.getSpeedView().getText().toString().matches("\\d+"));
        // Allows 6 s for any clip to be written. File.list gives null while a directory does not
        // exist, so null means nothing was saved.
        EngineTestSupport.waitFor(6000, () -> false);
        assertEquals(null, video.list());
        assertEquals(null, gpx.list());

        shake(400);
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(EngineTestSupport.waitFor(20000, () -> video.list() != null && video.list().length == 1));
        String clip = video.list()[0];
        assertTrue(clip.endsWith("_emergency.mp4"));   // the name the recordings list marks and pairs by
        assertTrue(new File(gpx, clip.replace(".mp4", ".gpx")).exists());
        // the clip's writer reports its end on the main thread, in this test and not the next
        assertTrue(EngineTestSupport.waitFor(20000, () -> ShadowToast.showedToast(app.getString(R.string.Emergency_shooting_is_complete))));
        // A non-empty file shows the clip holds data, not only a name.
        assertTrue(new File(video, clip).length() > 0);
    }

    @Test
    public void anExitWhileThePanelWaitsForItsLayoutLeavesTheReleasedScreenAlone() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getGpsTimeText() != null
                && SpeedEffectManager.getGpsTimeText().getInputSurface() != null));
        // The overlay manager's private handler, read by reflection so its pending messages can be
        // seen.
        android.os.Handler overlays = (android.os.Handler) EngineTestSupport.field(SpeedEffectManager.class, "handler").get(MainActivity.speedEffectManager);
        ShadowSettings.setCanDrawOverlays(true);   // the panel's wait ends; its layout waits on the main looper
        long end = System.currentTimeMillis() + 20000;
        while (!overlays.hasMessages(1) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(overlays.hasMessages(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Runs the layout message after the activity has finished; the test passes if that run
        // throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackOfEachRecordingIsSavedBesideItOnStopAndOnExit() throws Exception {
        MainActivity main = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null));
        sendFix(37.50, 10);   // before recording
        // The shot button toggles recording: this press starts it, and the next one stops it.
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, VLiveComp::isMuxRunning));
        sendFix(37.51, 10);
        sendFix(37.52, 10);
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> !VLiveComp.isMuxRunning()));
        String first = MainActivity.recordingFileName;
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFiBlackBox/video/" + first + ".mp4").exists());
        List<Location> track = GpxFile.readGpx(gpxOf(first));
        // Only the two fixes sent during recording are in the track; the one sent before is not.
        assertEquals(2, track.size());
        assertEquals(37.51, track.get(0).getLatitude(), 1e-9);
        // The track is named after the recording's file with _kph added, and that name is read
        // back as the provider.
        assertEquals(first + "_kph", track.get(0).getProvider());

        EngineTestSupport.waitFor(1100, () -> false);   // a new second, a new name
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        sendFix(37.53, 10);
        main.onBackPressed();
        main.onBackPressed();   // the second press while recording exits
        assertNotEquals(first, MainActivity.recordingFileName);
        // The exit saved the second track under its own name, holding its one fix.
        track = GpxFile.readGpx(gpxOf(MainActivity.recordingFileName));
        assertEquals(1, track.size());
        assertEquals(37.53, track.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void onTheMainScreenTheLoopKeepsClipsOfTheEmergencyButtonAndOfAShock() throws Exception {
        settings.setImpactDetectionRecording(true);
        settings.setShockSensorSensitivity(5000);
        MainActivity main = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.shakeDetector != null));
        // On the main screen, encoding already runs before any button is pressed.
        assertTrue(VLiveComp.isEncodeEnabled() && VLiveComp.isVideoCodecRunning());
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFiBlackBox/video");

        EngineTestSupport.waitFor(1000, () -> false);   // the loop keeps a second
        main.findViewById(R.id.imageViewEmergency).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> ShadowToast.showedToast(app.getString(R.string.Emergency_shooting_is_complete))));
        assertEquals(1, video.list().length);

        // The toast count is taken before the shake, so a new toast can be told apart from the
        // button's.
        int toasts = ShadowToast.shownToastCount();
        shake(400);   // more than 5.5 s after the loop started
        assertTrue(EngineTestSupport.waitFor(20000, () -> video.list().length == 2 && ShadowToast.shownToastCount() > toasts
                && ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.Emergency_shooting_is_complete))));
        // The listing order is not fixed, so the clip is picked by its suffix.
        String clip = video.list()[0].endsWith("_emergency.mp4") ? video.list()[0] : video.list()[1];
        assertTrue(clip.endsWith("_emergency.mp4"));
        assertTrue(gpxOf(clip.replace(".mp4", "")).exists());
    }

    @Test
    public void aRecordingOnTheMainScreenEndsAtTheStoredLengthAndTheNextBegins() throws Exception {
        // The length is stored as 1 before the start.
        settings.setVideoRecordingTime(1);
        MainActivity main = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null));
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        String first = MainActivity.recordingFileName;
        sendFix(37.51, 10);   // a second later, so the next file has a name of its own

        // Sixty seconds of looper time, past the stored length, end the first recording; the next
        // one begins under a new name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording && !first.equals(MainActivity.recordingFileName)));
        sendFix(37.52, 10);
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> !VLiveComp.isMuxRunning()));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraFiBlackBox/video");
        // Two videos, each with its own track holding the fix sent during it.
        assertEquals(2, video.list().length);
        assertEquals(37.51, GpxFile.readGpx(gpxOf(first)).get(0).getLatitude(), 1e-9);
        assertEquals(37.52, GpxFile.readGpx(gpxOf(MainActivity.recordingFileName)).get(0).getLatitude(), 1e-9);
    }

    @Test
    public void anExitWhileIdleLeavesTheTracksAsTheyAre() throws Exception {
        MainActivity main = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != null));
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        sendFix(37.51, 10);
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> !VLiveComp.isMuxRunning()));
        File track = gpxOf(MainActivity.recordingFileName);
        // The bytes are kept to compare after the later exit.
        byte[] saved = Files.readAllBytes(track.toPath());
        main.onBackPressed();

        // started again in the same process, a fix, and an exit while idle
        GpsManager before = LocationSpeedController.gpsManager;
        MainActivity again = EngineTestSupport.startMain().get();
        assertTrue(EngineTestSupport.waitFor(20000, () -> LocationSpeedController.gpsManager != before));
        sendFix(37.52, 10);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Still one track, with unchanged contents: an exit with no recording running writes no
        // gpx.
        assertEquals(1, track.getParentFile().list().length);
        assertEquals(new String(saved), new String(Files.readAllBytes(track.toPath())));
    }

    private static File gpxOf(String video) {
        return new File(Environment.getExternalStorageDirectory(), "CameraFiBlackBox/gpx/" + video + ".gpx");
    }

    /** A GPS fix at lat, 127.0 moving at speed m/s, one second after the last. */
    private void sendFix(double lat, float speed) throws Exception {
        // Real time for the one-second gap between fixes.
        EngineTestSupport.waitFor(1100, () -> false);
        // and past the app's 1 s update interval on the clock the location shadow goes by, which
        // lags the real one on a busy machine
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(127.0);
        fix.setSpeed(speed);
        // Wall-clock time and an elapsed-realtime stamp, so the fix is current on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Time for the location listeners to receive the fix.
        EngineTestSupport.waitFor(300, () -> false);
    }

    /** Accelerometer samples 100 ms apart whose axis sum jumps by delta and back. */
    private void shake(float delta) throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A baseline, a jump by delta on the y axis, and a return; 9.8 is gravity at rest, so
        // delta 400 gives 409.8 in the middle sample.
        for (float y : new float[] {9.8f, 9.8f + delta, 9.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 0}).build());
            // waitFor rather than sleep, so the main looper also advances between samples.
            EngineTestSupport.waitFor(100, () -> false);
        }
    }

    private static boolean nodeVisible(Object node) {
        // Visibility is read for the node's own index under the root of the graph.
        return VLiveComp.isNodeVisible(node, VLiveComp.getNodeIndex(node), VideoNodeGraph.ROOT_NODE);
    }

    /** The angle in degrees, 0..360, that the gauge's first layer (the needle) is turned by. */
    private static double needleAngle(LottieAnimationView gauge) throws Exception {
        // "**" resolves every key path in the animation, and the first one is taken as the needle
        // layer.
        KeyPath needle = gauge.resolveKeyPath(new KeyPath("**")).get(0);
        // The layer's private transform is read to get the matrix it currently applies.
        Field transform = BaseLayer.class.getDeclaredField("transform");
        transform.setAccessible(true);
        Matrix m = ((TransformKeyframeAnimation) transform.get(needle.getResolvedElement())).getMatrix();
        // The origin and (1, 0) are mapped, and the angle of the line between them is the
        // rotation; for example, a 90 degree turn maps (1, 0) to (0, 1), giving atan2(1, 0) = 90.
        float[] p = {0, 0, 1, 0};
        m.mapPoints(p);
        // Adding 360 and taking the remainder turns atan2's -180..180 range into 0..360, so -90
        // becomes 270.
        return (Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) + 360) % 360;
    }

    private static int margin(View view, boolean left) {
        // Throws ClassCastException unless the view sits in a FrameLayout.
        android.widget.FrameLayout.LayoutParams p = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
        return left ? p.leftMargin : p.topMargin;
    }

    /** A finger put on view, moved by dx, dy and lifted. */
    private static void drag(View view, float dx, float dy) {
        // One down time for all three events, which are stamped 0, 20 and 40 ms after it.
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, starting at (10, 10) and ending at (10 + dx, 10 +
        // dy).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
    }
}
