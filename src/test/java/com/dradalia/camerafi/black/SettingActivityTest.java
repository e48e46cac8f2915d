/*
 * Exercises Settings as it is opened from a running main screen. startApp tears down any earlier
 * main screen and builds a new one, idles so its overlays are laid out, and drains the permission
 * request it starts. openSettings clicks the menu button and builds SettingActivity from the
 * intent the main screen asked to start. pick, press and leave drive the dialogs and Back key,
 * idling the main looper so choices are applied before the checks. @After resets the static pro
 * and ads flags, clears after-effect views and stops the engine, because all of these outlive a
 * single test.
 */
package com.dradalia.camerafi.black;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AfterEffectViewManager;
import unnamed.AppFlags;
import unnamed.AppSettings2;
import unnamed.EngineTestSupport;
import unnamed.ScreenDimensions;
import unnamed.ShakeDetector;
import unnamed.VLiveComp;
import unnamed.VideoNodeGraph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the main screen's menu button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    /**
     * Kept so startApp can destroy the previous main screen, and so tests can move it through
     * pause, stop and restart.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Kept for tests that pause and resume Settings after opening it.
     */
    private ActivityController<SettingActivity> settingsController;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        EngineTestSupport.prepareDevice();
        ShadowSettings.setCanDrawOverlays(true);
        // a new process: no banner holder is left from an earlier test
        View banner = MainActivity.getAdManager(app).getBannerView();
        if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
    }

    @After
    public void tearDown() throws Exception {
        AppSettings2.hasProLicense = false;
        AppSettings2.firstAdsFlag = false;
        new AfterEffectViewManager(app).clearAll();
        EngineTestSupport.stopEngine();
    }

    private MainActivity startApp() {
        if (mainController != null) {
            // Destroying the old main screen before building a new one makes startApp behave like
            // a fresh launch. Idling runs the work the teardown posted.
            mainController.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        mainController = EngineTestSupport.startMain();
        main = mainController.get();
        // the main screen lays out its overlays a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the permission request of the first start
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Presses the main screen's menu button and starts what it asks for. */
    private SettingActivity openSettings() {
        // Starts the main screen on demand, so a test can open Settings first.
        if (main == null) startApp();
        main.findViewById(R.id.imageViewMenuLayout).performClick();
        // setup takes the new activity through create, start and resume until it is visible.
        settingsController = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return settingsController.get();
    }

    private static void leave(SettingActivity settings) {
        // Back goes through onKeyDown, so the activity's own key handling runs before it finishes.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    private static AlertDialog open(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        // Returns the dialog the click just showed, since it is the latest one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks item in the row's dialog and presses OK. */
    private static void pick(SettingActivity settings, int row, int item) {
        AlertDialog dialog = open(settings, row);
        // Item indexes start at 0, so 1 is the second choice in the list.
        shadowOf(dialog).clickOnItem(item);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the button's listener posted, so the choice is stored and applied before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        // The adapter count is the number of choices the dialog offers.
        return list.getAdapter().getCount();
    }

    @Test
    public void displayChoicesAreKeptAndTheMainScreenUsesThem() {
        SettingActivity settings = openSettings();
        pick(settings, R.id.TextViewVehicleType, 1);
        pick(settings, R.id.TextViewSpeedUnit, 1);
        pick(settings, R.id.TextViewScreenOrientation, 1);
        pick(settings, R.id.TextViewBackgroundPreview, 1);
        pick(settings, R.id.TextViewFloatingActionButton, 2);
        leave(settings);

        // Reopening builds a fresh SettingActivity, so the row texts come from stored values and
        // not from the widgets just used.
        SettingActivity again = openSettings();
        assertEquals(app.getString(R.string.Bicycle), text(again, R.id.TextViewVehicleType));
        assertEquals(AppFlags.speedUnitMphText, text(again, R.id.TextViewSpeedUnit));
        assertEquals(app.getString(R.string.Portrait), text(again, R.id.TextViewScreenOrientation));
        assertEquals(app.getString(R.string.camera), text(again, R.id.TextViewBackgroundPreview));
        assertEquals(app.getString(R.string.None), text(again, R.id.TextViewFloatingActionButton));

        // The restarted main screen reads the stored orientation and speed unit when it starts.
        // Speed unit item 1 shows as "mi/h" on the speed panel.
        MainActivity restarted = startApp();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, restarted.getRequestedOrientation());
        View panel = MainActivity.locationRecorder.getAddressTimeView();
        assertEquals("mi/h", ((TextView) panel.findViewById(R.id.mainEffectTextViewSpeedUnit)).getText().toString());
    }

    @Test
    public void choicesReachTheMainScreenOnTheReturnFromSettings() throws Exception {
        EngineTestSupport.startEngine(app);
        startApp();
        // Pausing and stopping the main screen before Settings opens means the return later goes
        // through restart and resume, which is where these checks expect the choices to have been
        // applied.
        mainController.pause().stop();
        SettingActivity settings = openSettings();
        pick(settings, R.id.TextViewResolution, 1);
        pick(settings, R.id.TextViewSpeedUnit, 1);
        pick(settings, R.id.TextViewScreenOrientation, 1);
        pick(settings, R.id.TextViewAudioRecording, 1);
        pick(settings, R.id.TextViewCameraRotation, 1);
        ((Switch) settings.findViewById(R.id.SwitchShockSensorSensitivityValueShow)).setChecked(true);
        leave(settings);
        mainController.restart().resume();

        // After resolution item 1 is picked, the resolution icon's tag is 2.
        assertEquals(2, main.mainLayout.resolutionIcon.getTag());
        View panel = MainActivity.locationRecorder.getAddressTimeView();
        assertEquals("mi/h", ((TextView) panel.findViewById(R.id.mainEffectTextViewSpeedUnit)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertTrue(ShakeDetector.shakeDisplayEnabled);
        assertEquals(R.drawable.mic_off, shadowOf(main.mainLayout.micIcon.getDrawable()).getCreatedFromResId());
        // The mic and the audio graph are private statics of VLiveComp, so reflection reads the
        // mic's muted property. After audio item 1 it must be true.
        Object mic = ReflectionHelpers.getStaticField(VLiveComp.class, "builtinMic");
        assertEquals(true, ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(VLiveComp.class, "audioGraph"), "get",
                ClassParameter.from(Object.class, mic), ClassParameter.from(int.class, -1), ClassParameter.from(String.class, "muted"),
                ClassParameter.from(Object.class, null), ClassParameter.from(Object.class, false)));
        Object camera = ReflectionHelpers.getStaticField(VLiveComp.class, "builtinCamera");
        // Camera rotation item 1 appears as an exact 90 on the built-in camera node at the root of
        // the graph.
        assertEquals(90, VLiveComp.getNodeRotation(camera, VLiveComp.getNodeIndex(camera), VideoNodeGraph.ROOT_NODE), 0);
    }

    @Test
    public void theStoredResolutionIsRecordedAfterAStartAgain() throws Exception {
        EngineTestSupport.startEngine(app);
        SettingActivity settings = openSettings();
        // Resetting the static size to 854x480, as a new process starts, shows that the 1920x1080
        // format below comes from the stored choice and not from a leftover static.
        AppSettings2.hasProLicense = true;   // after the start, which sets it from the stored key state
        pick(settings, R.id.TextViewResolution, 2);
        leave(settings);
        // a new process starts at 480p
        ScreenDimensions.WIDE_WIDTH = 854;
        ScreenDimensions.WIDE_HEIGHT = 480;

        startApp().findViewById(R.id.imageViewShot).performClick();
        assertTrue(VLiveComp.isMuxRunning());
        // Reads the format that VLiveComp's private videoCodec builds for the running mux.
        android.media.MediaFormat format = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getStaticField(VLiveComp.class, "videoCodec"), "createFormat");
        assertEquals("1920x1080", format.getInteger(android.media.MediaFormat.KEY_WIDTH) + "x"
                + format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
    }

    @Test
    public void recordingChoicesAreKept() {
        SettingActivity settings = openSettings();
        pick(settings, R.id.TextViewAudioRecording, 1);
        pick(settings, R.id.TextViewCameraFocus, 1);
        pick(settings, R.id.TextViewCameraRotation, 2);
        pick(settings, R.id.TextViewUSBCameraRotation, 3);
        // Recording-time item 8 shows as 3 hours and is stored as 180, which is 3 × 60 minutes.
        // Capacity item 10 shows as 50 GB.
        pick(settings, R.id.TextViewVideoRecordingTime, 8);
        pick(settings, R.id.TextViewMaximumStorageCapacity, 10);
        ((Switch) settings.findViewById(R.id.SwitchShockSensorSensitivityValueShow)).setChecked(true);
        ((Switch) settings.findViewById(R.id.SwitchImpactDetectionRecording)).setChecked(true);
        leave(settings);

        SettingActivity again = openSettings();
        assertEquals(app.getString(R.string.disable), text(again, R.id.TextViewAudioRecording));
        assertEquals(app.getString(R.string.manual), text(again, R.id.TextViewCameraFocus));
        assertEquals(app.getString(R.string.degrees_180), text(again, R.id.TextViewCameraRotation));
        assertEquals(app.getString(R.string.degrees_270), text(again, R.id.TextViewUSBCameraRotation));
        assertEquals("3" + app.getString(R.string.hour), text(again, R.id.TextViewVideoRecordingTime));
        assertEquals("50" + app.getString(R.string.Gb), text(again, R.id.TextViewMaximumStorageCapacity));
        assertTrue(((Switch) again.findViewById(R.id.SwitchShockSensorSensitivityValueShow)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.SwitchImpactDetectionRecording)).isChecked());
        AppFlags stored = new AppFlags(app);
        assertEquals(180, stored.getVideoRecordingTime());
        assertEquals(9, stored.getUsbCameraRotation());
    }

    @Test
    public void settingsKeepTheDisplayOn() {
        SettingActivity settings = openSettings();
        assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aStoredCustomQualityStaysCustomWhenSettingsOpen() {
        startApp();
        // The custom level is stored after the start. Opening Settings must show the custom text
        // and leave the stored level as it is.
        new AppFlags(app).setEncodingLevel(AppFlags.ENCODING_LEVEL_CUSTOM);
        SettingActivity settings = openSettings();
        assertEquals(AppFlags.encodingLevelCustomText, text(settings, R.id.TextViewQuality));
        assertEquals(AppFlags.ENCODING_LEVEL_CUSTOM, new AppFlags(app).getEncodingLevel());
    }

    @Test
    public void backKeepsTheStoredRtmpUrlOfAGoogleServerNotSignedIn() {
        startApp();
        AppFlags flags = new AppFlags(app);
        flags.setSelectedServer(AppFlags.PROVIDER_GOOGLE);
        // With the Google provider selected but not signed in, opening and leaving Settings must
        // leave this stored URL untouched.
        flags.saveRtmpUrl("rtmp://127.0.0.1/live/key");
        leave(openSettings());
        assertEquals("rtmp://127.0.0.1/live/key", new AppFlags(app).getRtmpUrl());
    }

    @Test
    public void offeredResolutionsAndQualitiesFollowTheProAndAdsFlags() {
        SettingActivity settings = openSettings();
        // Each dialog is built when its row is clicked, so changing the static flags takes effect
        // without reopening Settings. Without them 2 resolutions and 2 qualities are offered, with
        // both 5 and 3, and the Facebook provider brings resolutions back to 2.
        assertEquals(2, items(open(settings, R.id.TextViewResolution)));
        assertEquals(2, items(open(settings, R.id.TextViewQuality)));
        AppSettings2.hasProLicense = true;
        AppSettings2.firstAdsFlag = true;
        assertEquals(5, items(open(settings, R.id.TextViewResolution)));
        assertEquals(3, items(open(settings, R.id.TextViewQuality)));
        new AppFlags(app).setSelectedServer(AppFlags.PROVIDER_FACEBOOK);
        assertEquals(2, items(open(settings, R.id.TextViewResolution)));
        // Clears the provider again so later tests see no server selected.
        new AppFlags(app).setSelectedServer("");
    }

    @Test
    public void resolutionAndQualityGoToTheEncoder() throws Exception {
        EngineTestSupport.startEngine(app);
        SettingActivity settings = openSettings();
        AppSettings2.hasProLicense = true;   // after the start, which sets it from the stored key state
        pick(settings, R.id.TextViewResolution, 2);
        pick(settings, R.id.TextViewQuality, 0);
        assertEquals(1920, ScreenDimensions.WIDE_WIDTH);
        assertEquals(1080, ScreenDimensions.WIDE_HEIGHT);
        // The bit rate follows from both choices: resolution 2 with quality 0 gives 2200 kbit/s,
        // resolution 0 with quality 0 gives 330, and resolution 0 with quality 1 gives 550.
        assertEquals(2200 * 1000, VLiveComp.getVideoCodecBitrate());
        pick(settings, R.id.TextViewResolution, 0);
        assertEquals(330 * 1000, VLiveComp.getVideoCodecBitrate());
        pick(settings, R.id.TextViewQuality, 1);
        assertEquals(550 * 1000, VLiveComp.getVideoCodecBitrate());
        leave(settings);
        SettingActivity again = openSettings();
        // Resolution item 0 is the 480p label and quality item 1 the medium level, both read back
        // from storage.
        assertEquals("480p (SD 16:9)", text(again, R.id.TextViewResolution));
        assertEquals(AppFlags.encodingLevelMediumText, text(again, R.id.TextViewQuality));
    }

    @Test
    public void shockSensitivitySliderSetsTheShakeThreshold() throws Exception {
        SettingActivity settings = openSettings();
        // The shock dialog uses the same seekBarBitrateControl slider, so the test checks
        // afterwards that the custom bit rate is unchanged.
        int customBitrate = new AppFlags(app).getCustomBitrate();
        AlertDialog dialog = open(settings, R.id.TextViewShockSensorSensitivity);
        SeekBar slider = dialog.findViewById(R.id.seekBarBitrateControl);
        slider.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the test calls it as a finger lifting
        // off would. Progress 30 must give a sensitivity of 4000.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("4000", text(settings, R.id.TextViewShockSensorSensitivity));
        assertEquals(4000, new AppFlags(app).getShockSensorSensitivity());
        assertEquals(customBitrate, new AppFlags(app).getCustomBitrate());
        // shakeThreshold is private and static, so it is read through reflection with a null
        // instance.
        Field threshold = ShakeDetector.class.getDeclaredField("shakeThreshold");
        threshold.setAccessible(true);
        assertEquals(4000, threshold.getInt(null));
    }

    @Test
    public void saveLocationRefusesAMissingSdCardAndShowsTheTimeLeft() throws Exception {
        EngineTestSupport.startEngine(app);
        // 4 GiB free on the internal storage, to be recorded at the 480p medium bit rate (550 kbit/s)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        SettingActivity settings = openSettings();
        pick(settings, R.id.TextViewQuality, 1);
        assertEquals("17h 21min available (4.0GB / " + Environment.getExternalStorageDirectory() + ")",
                text(settings, R.id.TextViewSaveLocation2));
        AlertDialog dialog = open(settings, R.id.TextViewSaveLocation);
        // No SD card is present, so choosing item 1 only shows a toast and the stored location
        // stays the internal one.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(app.getString(R.string.not_inserted_sdcard), ShadowToast.getTextOfLatestToast());
        assertEquals(AppFlags.KEY_SAVE_LOCATION_INT, new AppFlags(app).getSaveLocation());
        // The record button is pressed on the main screen behind Settings, and the mux must then
        // write into the DCIM video folder of the internal storage.
        main.findViewById(R.id.imageViewShot).performClick();
        assertTrue(VLiveComp.getMuxOutputPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CameraFiBlackBox/video/"));
    }

    @Test
    public void feedbackMailsTheDeviceInformationAndRatingOpensTheStore() {
        SettingActivity settings = openSettings();
        // The neutral button mails the device information to the support address with a bug-report
        // subject. The positive button sends an empty text, and the negative button opens the
        // app's store page.
        press(open(settings, R.id.textViewFeedback), DialogInterface.BUTTON_NEUTRAL);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[" + app.getString(R.string.report_a_bug) + "]"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Model : "));

        press(open(settings, R.id.textViewFeedback), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", shadowOf(settings).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        press(open(settings, R.id.textViewFeedback), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.dradalia.camerafi.live", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void systemInformationMailsTheDeviceInformation() {
        SettingActivity settings = openSettings();
        // The system-information row starts SystemInformationActivity. Its send button mails text
        // that begins with what the screen shows.
        settings.findViewById(R.id.textView_system_information).performClick();
        SystemInformationActivity info = Robolectric.buildActivity(SystemInformationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(text(info, R.id.textViewSystemInformation_).startsWith("Model : "));
        info.findViewById(R.id.buttonSendEmail).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(info, R.id.textViewSystemInformation_)));
    }

    @Test
    public void aboutShowsTheVersionsAndTheLibraryNotices() {
        SettingActivity settings = openSettings();
        // The about message starts with the apk version, contains the library version string and
        // ends with the library licence notice.
        String about = shadowOf(open(settings, R.id.textViewAbout)).getMessage().toString();
        assertTrue(about, about.startsWith("apk version : "));
        assertTrue(about, about.contains("lib version : " + unnamed.VersionInfo.getInstance().getVersionString()));
        assertTrue(about, about.endsWith(unnamed.VersionInfo.getInstance().getLicenseNotice()));
    }

    @Test
    public void bannerShowsTheAdUnlessTheAdFlagsHideIt() {
        startApp();
        // back from another app, the main screen shows the one banner view
        mainController.pause().stop().start().resume();
        View banner = MainActivity.getAdManager(app).getBannerView();
        assertSame(main.findViewById(R.id.rLayout_BannerMain), banner.getParent());
        // the menu button opens Settings over the main screen
        mainController.pause();
        ViewGroup settingsBanner = openSettings().findViewById(R.id.rLayout_Banner);
        assertEquals(View.VISIBLE, settingsBanner.getVisibility());
        assertSame(settingsBanner, banner.getParent());

        AppSettings2.firstAdsFlag = true;
        // A Settings screen opened with firstAdsFlag set hides the banner holder.
        assertEquals(View.GONE, openSettings().findViewById(R.id.rLayout_Banner).getVisibility());
    }

    @Test
    public void moreSettingsOpensVideoSettingsWhoseSlidersSetTheEncoder() throws Exception {
        EngineTestSupport.startEngine(app);
        SettingActivity settings = openSettings();
        AppSettings2.hasProLicense = true;   // after the start, which sets it from the stored key state
        // nothing in Settings offers the custom level: it is stored while Settings is open
        new AppFlags(app).setEncodingLevel(AppFlags.ENCODING_LEVEL_CUSTOM);
        // Pausing and resuming makes Settings go through onResume with the custom level stored
        // before More Settings is clicked.
        settingsController.pause().resume();
        settings.findViewById(R.id.TextViewMoreSettings).performClick();
        VideoSettingActivity video = Robolectric.buildActivity(VideoSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        video.findViewById(R.id.textViewBitrateControl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarBitrateControl)).setProgress(2000);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        video.findViewById(R.id.textViewFpsControl).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBarFpsControl)).setProgress(24);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(text(video, R.id.textViewBitrateControl).startsWith("2000K"));
        assertEquals("24", text(video, R.id.textViewFpsControl));
        assertEquals(2000 * 1000, VLiveComp.getVideoCodecBitrate());
        AppFlags stored = new AppFlags(app);
        assertEquals(2000 * 1000, stored.getCustomBitrate());
        assertEquals(24, stored.getCustomFps());
    }
}
