/*
 * Starts the main activity, sends it to the background and then starts, by hand, the two services
 * it asked for: first the overlay service, then the screen capture service. Tests find the
 * floating button and the menu among the views held by the window manager. They tap them, press
 * the foreground notification's actions or feed in location and sensor events, and check what the
 * windows show and what the recorder writes. runFor alternates real-time sleeps with draining the
 * main looper, so work from other threads reaches the windows. tearDown destroys the services,
 * clears the overlay views and stops the engine, so static state does not reach the next test.
 */
package com.dradalia.camerafi.black.screen;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.mwlib.BackgroundOverlayService;
import com.dradalia.camerafi.mwlib.HomeWatcherReceiver;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.AfterEffectViewManager;
import unnamed.AppFlags;
import unnamed.EngineTestSupport;
import unnamed.FloatingOverlayView;
import unnamed.ScreenMenuView;
import unnamed.SpeedEffectManager;
import unnamed.VLiveComp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Screen mode: the app sent to the background keeps recording from a floating window. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureServiceTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private ScreenCaptureService service;
    private ServiceController<BackgroundOverlayService> overlayService;
    private ServiceController<ScreenCaptureService> screenService;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        EngineTestSupport.prepareDevice();
        // Lets the app draw over other apps, which the floating windows need.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        // Destroys a service only while its static instance is set.
        if (screenService != null && ScreenCaptureService.instance != null) screenService.destroy();
        if (overlayService != null && BackgroundOverlayService.instance != null) overlayService.destroy();
        new AfterEffectViewManager(app).clearAll();
        EngineTestSupport.stopEngine();
    }

    /** Starts the app as a launcher does and leaves it; runs the services it starts. */
    private void startAndLeave() throws Exception {
        main = EngineTestSupport.startMain();
        leave();
    }

    private void leave() throws Exception {
        // the main screen lays out its overlays a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Waits up to 20 s for a GPS time text before leaving the main screen.
        assertTrue(EngineTestSupport.waitFor(20000, () -> SpeedEffectManager.getGpsTimeText() != null));
        // Pausing and stopping the activity makes it request the overlay service and then the
        // screen capture service; the started-service queue is read in that same order.
        main.pause().stop();
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundOverlayService.class.getName(), overlay.getComponent().getClassName());
        // Robolectric records started services without running them, so each one is built from its
        // intent and started with start id 1.
        overlayService = Robolectric.buildService(BackgroundOverlayService.class, overlay).create().startCommand(0, 1);
        Intent screen = shadowOf(app).getNextStartedService();
        screenService = Robolectric.buildService(ScreenCaptureService.class, screen).create().startCommand(0, 1);
        service = screenService.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View window(Class<?> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first view of the type held by the window manager, or null when none is
        // shown; the floating button and the menu are windows, not parts of an activity.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) return v;
        }
        return null;
    }

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart, make a tap; the main looper then runs what the
        // tap posted.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void runFor(long millis) throws InterruptedException {
        // Waits in real time, draining the main looper every 50 ms, so results posted from other
        // threads are applied while waiting.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The notification's button as the system sends it: the PendingIntent's intent. */
    private void press(Notification n, int action) {
        // Delivers the intent saved in the action's PendingIntent to the running service with
        // start id 2.
        screenService.withIntent(shadowOf(n.actions[action].actionIntent).getSavedIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingTheAppShowsTheNotificationAndTheFloatingButtonWithTheSpeed() throws Exception {
        startAndLeave();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses channel "comment" and has two actions, menu and exit;
        // the exit action's PendingIntent is immutable.
        assertEquals("comment", n.getChannelId());
        assertEquals(app.getString(R.string.notify_menu), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.notify_exit), n.actions[1].title.toString());
        assertTrue(shadowOf(n.actions[1].actionIntent).isImmutable());
        View button = window(FloatingOverlayView.class);
        assertNotNull(button);
        // Speed shows in km/h, so a 10 m/s fix shows as 36, since 10 × 3.6 = 36.
        assertEquals("km/h", text(button, R.id.screen_floating_btn_text_unit));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        runFor(500);
        assertEquals("36", text(button, R.id.screen_floating_btn_text_speed));
    }

    @Test
    public void recordingFromTheMenuWritesTheFileAndItsTrack() throws Exception {
        EngineTestSupport.startEngine(app);
        startAndLeave();
        // Tapping the floating button opens the menu window.
        tap(window(FloatingOverlayView.class));
        View menu = window(ScreenMenuView.class);
        menu.findViewById(R.id.menu_start_stop).performClick();
        runFor(1500);
        // About 1.5 s after the start the muxer is running and the button reads the stop text.
        assertTrue(VLiveComp.isMuxRunning());
        assertEquals(app.getString(R.string.Stop_Rec), text(menu, R.id.text_menu_start_stop));
        String name = MainActivity.recordingFileName;

        menu.findViewById(R.id.menu_start_stop).performClick();
        runFor(1500);
        assertFalse(VLiveComp.isMuxRunning());
        assertEquals(app.getString(R.string.Start_Rec), text(menu, R.id.text_menu_start_stop));
        // The muxer's output is named after the recording name and must hold data, and a track of
        // the same name must exist in the gpx folder.
        File video = new File(VLiveComp.getMuxOutputPath());
        assertEquals(name + ".mp4", video.getName());
        assertTrue(video.length() > 0);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(),
                MainActivity.cameraFiBlackBoxName + "/gpx/" + name + ".gpx").exists());
    }

    @Test
    public void recordingDeletesTheOldestVideosPastTheStoredCapacity() throws Exception {
        EngineTestSupport.startEngine(app);
        // A capacity of 100, with two 60 MB files (60 << 20 bytes each), the oldest one day older,
        // already filling 120 MB.
        new AppFlags(app).setMaximumStorageCapacity(100);
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM),
                MainActivity.cameraFiBlackBoxName + "/video");
        folder.mkdirs();
        File oldest = new File(folder, "20200101_000000.mp4"), older = new File(folder, "20200102_000000.mp4");
        for (File f : new File[] {oldest, older}) {
            try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(f, "rw")) {
                r.setLength(60L << 20);
            }
        }
        oldest.setLastModified(older.lastModified() - 86400000L);
        startAndLeave();
        tap(window(FloatingOverlayView.class));
        window(ScreenMenuView.class).findViewById(R.id.menu_start_stop).performClick();
        runFor(1000);
        // 120 MB and the coming segment are past 100 MB: the oldest goes
        assertFalse(oldest.exists());
        // Only the oldest file is removed; the next one stays.
        assertTrue(older.exists());
    }

    @Test
    public void backFromScreenModeTheMainScreenFollowsTheRecorder() throws Exception {
        EngineTestSupport.startEngine(app);
        main = EngineTestSupport.startMain();
        // Recording starts from the main screen's shot button before the app is left, and is then
        // stopped from the menu.
        main.get().findViewById(R.id.imageViewShot).performClick();
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppFlags.isRecording));
        leave();
        tap(window(FloatingOverlayView.class));
        window(ScreenMenuView.class).findViewById(R.id.menu_start_stop).performClick();
        runFor(1500);
        assertFalse(VLiveComp.isMuxRunning());

        // Back on the main screen, the recording state, the time and the gallery button follow the
        // stopped recorder.
        main.restart().resume();
        // The condition never holds, so this gives the resumed screen about 300 ms.
        EngineTestSupport.waitFor(300, () -> false);
        assertFalse(AppFlags.isRecording);
        assertEquals("00:00:00", main.get().mainLayout.recordingTimeText.getText().toString());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.imageViewGallery).getVisibility());
    }

    @Test
    public void recordingTimeShowsHoursMinutesSecondsSinceTheStoredStart() throws Exception {
        startAndLeave();
        tap(window(FloatingOverlayView.class));
        // A start 3,725,000 ms ago is 1 h 2 min 5 s, shown as 01:02:05 after one timer tick in the
        // 1.1 s idled.
        new AppFlags(app).setTimerStartTime(System.currentTimeMillis() - 3725000);
        service.startTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("01:02:05", text(window(ScreenMenuView.class), R.id.screen_menu_recording_time));
    }

    @Test
    public void segmentTimeoutStopsAndStartsTheNextFile() throws Exception {
        EngineTestSupport.startEngine(app);
        // Segment length 1; idling 61 s of main-looper time passes the segment timeout, after
        // which a new file is recording and the first one holds data.
        new AppFlags(app).setVideoRecordingTime(1);
        startAndLeave();
        tap(window(FloatingOverlayView.class));
        window(ScreenMenuView.class).findViewById(R.id.menu_start_stop).performClick();
        runFor(1000);
        String first = VLiveComp.getMuxOutputPath();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runFor(1500);
        assertTrue(VLiveComp.isMuxRunning());
        assertNotEquals(first, VLiveComp.getMuxOutputPath());
        assertTrue(new File(first).length() > 0);
    }

    @Test
    public void notificationMenuTogglesTheMenuAndExitAsksFirstWhileRecording() throws Exception {
        EngineTestSupport.startEngine(app);
        startAndLeave();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Action 0 shows the menu, and the next press hides it again.
        press(n, 0);
        assertNotNull(window(ScreenMenuView.class));
        press(n, 0);
        assertNull(window(ScreenMenuView.class));

        press(n, 0);
        window(ScreenMenuView.class).findViewById(R.id.menu_start_stop).performClick();
        runFor(1000);
        // While recording, action 1 asks for confirmation and leaves the muxer running.
        press(n, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.warn_close_recording), shadowOf(confirm).getMessage().toString());
        assertTrue(VLiveComp.isMuxRunning());
    }

    @Test
    public void menuTurnsTheCameraPreviewOnAndOffAndCloses() throws Exception {
        startAndLeave();
        View banner = MainActivity.getAdManager(app).getBannerView();
        // the main screen handed the banner on when it was left (main screens of earlier tests
        // take it back when their intro ends; a real process has only the one)
        if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
        tap(window(FloatingOverlayView.class));
        View preview = window(FloatingOverlayView.class).findViewById(R.id.screen_floating_btn_textureView);
        View menu = window(ScreenMenuView.class);
        // The preview in the floating window starts invisible, and the camera button toggles it.
        assertEquals(View.INVISIBLE, preview.getVisibility());
        menu.findViewById(R.id.menu_camera).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        menu.findViewById(R.id.menu_camera).performClick();
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertSame(menu.findViewById(R.id.rLayout_BannerMain), banner.getParent());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        menu.findViewById(R.id.menu_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Closing removes the menu window and takes the banner out of it.
        menu.findViewById(R.id.screen_menu_close).performClick();
        assertNull(window(ScreenMenuView.class));
        assertNull(banner.getParent());
    }

    @Test
    public void aShockHidesTheMenuUntilTheEmergencyClipIsSaved() throws Exception {
        EngineTestSupport.startEngine(app);
        new AppFlags(app).setImpactDetectionRecording(true);
        startAndLeave();
        tap(window(FloatingOverlayView.class));
        View menu = window(ScreenMenuView.class);
        // loop recording runs; a shock counts once it has run for more than 5.5 s
        runFor(5600);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An x reading of 0 and then 300 is the jump counted as a shock, and the menu hides while
        // the emergency clip is saved.
        for (float x : new float[]{0f, 300f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0f, 0f}).build());
            runFor(300);
        }
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // After 5 s of looper time and a second of real time, the clip is saved and the menu shows
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runFor(1000);
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void overlayServiceShowsItsNotificationAndReportsTheHomeKey() throws Exception {
        startAndLeave();
        BackgroundOverlayService overlay = BackgroundOverlayService.instance;
        assertNotNull(shadowOf(overlay).getLastForegroundNotification());
        final boolean[] home = {false};
        // HomeWatcherReceiver is a singleton, so the listener is set back to null afterwards to
        // keep it out of later tests.
        HomeWatcherReceiver.getInstance().setListener(new HomeWatcherReceiver.HomeEventListener() {
            public void onHomeKey() { home[0] = true; }
            public void onScreenOn() { }
            public void onScreenOff() { }
            public void onDream() { }
        });
        // A close-system-dialogs broadcast with reason "homekey" is what the receiver reports as
        // the home key.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home[0]);
        HomeWatcherReceiver.getInstance().setListener(null);

        // Resuming the main screen asks for the screen capture service to stop.
        main.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
