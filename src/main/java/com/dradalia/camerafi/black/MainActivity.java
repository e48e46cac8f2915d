/*
 * Binds the main camera screen to the engine's static entry points in VLiveComp. onCreate builds
 * the dialogs, registers this screen for recorder events, starts the preview, built-in sources and
 * overlays, and asks for permissions. startRecording and stopRecording drive the muxer. The
 * recorder's started and stopped events update the button, the elapsed timer and the
 * RecordingTimer that ends each segment. A timeout sets timeoutRestarted before stopping, so the
 * stopped event starts the next segment; any other stop resumes the loop. When the app is left, a
 * screen-capture service takes over, and onEnterForeground takes the callbacks back and resyncs
 * the button with the muxer.
 */
package com.dradalia.camerafi.black;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dradalia.camerafi.black.screen.ScreenCaptureService;
import com.mopub.mobileads.MoPubInterstitial;

import unnamed.AdManager;
import unnamed.AppFlags;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.EmergencyToast;
import unnamed.AppSettings2;
import unnamed.ByteStatusListener;
import unnamed.IntroUpdater;
import unnamed.LocationSpeedController;
import unnamed.MainOverlayController;
import unnamed.OverlayBase;
import unnamed.RecordingHost;
import unnamed.RecordingTimer;
import unnamed.ShakeDetector;
import unnamed.SpeedEffectManager;
import unnamed.StreamEventListener;
import unnamed.StreamManager;
import unnamed.TimeoutRestartHub;
import unnamed.UsbConnectionListener;
import unnamed.VLiveComp;
import unnamed.VaultMoPubView;
import unnamed.VideoNodeGraph;

/**
 * The launcher and main camera screen. It starts the engine's preview on the main texture view,
 * the cameras of the stored mode, the overlays and the intro checks; it records for MainLayout's
 * buttons through RecordingHost, and the record button and timer follow the recorder's events. As in
 * screen mode, it splits recordings into segments and keeps the loop for emergency clips between them.
 */
public class MainActivity extends USBCamActivity implements RecordingHost, SpeedEffectManager.OverlayHost,
        IntroUpdater.Callback, StreamEventListener, ByteStatusListener {

    /**
     * Set at the very start of onCreate so static code reaches the newest screen; nothing here
     * clears it.
     */
    public static MainActivity instance;
    /**
     * False for the whole of onCreate; isReadyForRelease reports it to USBCamActivity's back-press
     * handling.
     */
    public static boolean uiReady = false;
    public static long lastStartTime;
    /**
     * Set by the timeout listener just before it toggles recording off. onRecordingStopped clears
     * it and toggles recording on again, which starts the next segment.
     */
    public static boolean timeoutRestarted = false;
    /**
     * Kept from startRecording so that stopRecording can name the GPS track after the clip.
     */
    public static String recordingFileName = "";
    public static LocationSpeedController locationRecorder;
    /** The recording and streaming session; the USB mic starts only while it is idle. */
    public StreamManager sourceManager;
    public static SpeedEffectManager speedEffectManager;
    /** Screen mode's loop recording, which keeps the last seconds for an emergency clip. */
    private MainOverlayController loopRecorder;
    /** The built-in camera and mic each start once, when their permission is granted. */
    private boolean builtinCameraStarted, builtinMicStarted;
    private static AdManager adManager;

    /**
     * Built lazily once and then shared. The context of the first call is the one it keeps, and
     * later contexts are ignored.
     */
    public static AdManager getAdManager(Context context) {
        if (adManager == null) {
            adManager = new AdManager(context);
        }
        return adManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        // Stamped before anything else in setup runs.
        lastStartTime = System.currentTimeMillis();
        uiReady = false;
        // Built before super.onCreate, because the dialogs may already be shown from the
        // superclass's onCreate.
        createDialogBuilders();

        super.onCreate(savedInstanceState);

        getAdManager(this);
        mainLayout.setMainInterface(this);
        mainLayout.setBaseUI(settings.getResolution());
        // Must be assigned before takeOverRecorder, which registers this screen as its callback.
        sourceManager = StreamManager.getInstance();

        VLiveComp.init(this);
        // Created here because onResume, which always follows onCreate, calls
        // startCircularRecording on it.
        loopRecorder = new MainOverlayController(this);
        loopRecorder.setSettings(settings);
        takeOverRecorder();
        mainLayout.startPreview();
        VLiveComp.setUsbCallback(new UsbConnectionListener(this));
        // Only sources whose permission is already granted start now; the rest start from
        // onRequestPermissionsResult.
        startBuiltinSources();
        settings.setResolution(settings.getResolution());
        mainLayout.updateModeIcon();
        AppFlags.cameraReady = true;

        // The request code is not checked in onRequestPermissionsResult; every answer simply
        // re-runs the start checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        startOverlays();

        new IntroUpdater(this, mainLayout, this).checkForUpdate();
        applyPreviewAspect();
        // Set last, so isReadyForRelease turns true only after the whole of onCreate has run.
        uiReady = true;
    }

    /**
     * The speed, address and time panel, the speed gauge, the shock detector and its countdown.
     */
    private void startOverlays() {
        speedEffectManager = new SpeedEffectManager(this);
        speedEffectManager.setHost(this);
        EmergencyToast.getInstance().init(this);
        EmergencyToast.getInstance().show(0);
        locationRecorder = new LocationSpeedController(settings);
        locationRecorder.attach(this);
        // the panel, gauge and effects wait until drawing over other apps is allowed (onResume lays
        // the speed panel out once it is)
        if (!AppUtils.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        // The shake detector is reached only inside this callback. Elsewhere in this class it is
        // null-checked before use.
        locationRecorder.runWhenReady(new OverlayBase.Callback() {
            @Override
            public void run() {
                LocationSpeedController.shakeDetector.setMainInterface(MainActivity.this);
            }
        });
        locationRecorder.startTimeUpdates();
        speedEffectManager.startMainOverlay(mainLayout);
        // The effect list reports to the inherited livePreviewHelper.
        SpeedEffectManager.getEffectList().setCallback(livePreviewHelper);
        // Screen orientation code 1 is the one applySettings maps to portrait, and it turns the
        // overlays 90 degrees; any other code gives 0.
        speedEffectManager.setRotation(settings.getScreenOrientation() == 1 ? 90 : 0);
    }

    /**
     * MainUiActivity shows these dialogs from its onCreate, and USBCamActivity on back presses.
     */
    private void createDialogBuilders() {
        continueBroadcastDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.continue_recording_title)
                .setMessage(R.string.continue_recording_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainLayout.toggleRecording();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        // The recovery dialog reuses the same builder, so it shows the same title and message, and
        // its OK also toggles recording.
        recoveryDialogBuilder = continueBroadcastDialogBuilder;
        streamingDialogBuilder = new AlertDialog.Builder(this)
                .setMessage(R.string.streaming_active_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops any running recording before the screen finishes.
                        finishSession();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
    }

    @Override
    protected void onDismissed() {
        // onResume shows the banner only once this has been set.
        AppState.appIsRun = true;
    }

    private void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
    }

    /**
     * Every step of the intro ends the splash; a ready interstitial is shown, and after the
     * banner wait the banner.
     */
    @Override
    public void onResult(final MoPubInterstitial interstitial, final int step) {
        // runOnUiThread runs the body at once on the main thread and posts it from any other
        // thread, so the views are only touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSplash();
                // Steps 3 and 7 show the interstitial when one was passed, and step 2 shows the
                // banner. Every other step only dismisses the splash.
                if ((step == 3 || step == 7) && interstitial != null) {
                    interstitial.show();
                } else if (step == 2) {
                    updateBannerVisibility(true);
                }
            }
        });
    }

    /**
     * The banner shows on the main screen unless the ad flags or a purchase turn ads off.
     */
    public void updateBannerVisibility(boolean visible) {
        RelativeLayout bannerLayout = mainLayout.getBannerLayout();
        VaultMoPubView banner = getAdManager(this).getBannerView();
        if (visible && !AppUtils.isAdsFlagSet() && !AppSettings2.adsRemoved && AppFlags.bannerAdsEnabled) {
            // Added only when it has no parent, since addView throws IllegalStateException for a
            // view that already has one.
            if (banner.getParent() == null) {
                bannerLayout.addView(banner);
            }
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            // Detaching the single banner view lets another screen attach it.
            bannerLayout.removeView(banner);
        }
    }

    /** The one banner goes to the screen in front (Settings shows it too) and comes back. */
    @Override
    public void onPause() {
        super.onPause();
        updateBannerVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.appIsRun) {
            updateBannerVisibility(true);
        }
        applySettings();
        // Runs on every resume, including the first one after onCreate.
        loopRecorder.startCircularRecording();
    }

    /**
     * What Settings stores for the main screen, at start and on the return from Settings.
     */
    private void applySettings() {
        updateResolutionImage();
        // Code 1 locks the screen to portrait; every other value locks it to landscape.
        setRequestedOrientation(settings.getScreenOrientation() == 1
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (AppUtils.canDrawOverlays(this)) {
            locationRecorder.applyLayout();
        }
        ShakeDetector.shakeDisplayEnabled = settings.isShockSensorValueShown();
        VLiveComp.setNodeVisible(SpeedEffectManager.getShakeText(), ShakeDetector.shakeDisplayEnabled, VideoNodeGraph.ROOT_NODE);
        // 0 records sound, 1 does not
        mainLayout.setMicMode(settings.getAudioRecording());
        // Stored value 1 mutes the engine's audio; 0 and any other value leave it on.
        VLiveComp.setAudioMuted(settings.getAudioRecording() == 1, null);
        // Re-applied so a rotation changed in Settings takes effect on return.
        rotateCameras();
    }

    /** The stored rotations (codes 0, 1, 8, 9), applied as each camera starts. */
    private void rotateCameras() {
        VLiveComp.rotateBuiltinCam(0, 0, settings.getCameraRotation());
        VLiveComp.rotateUsbCam(0, settings.getUsbCameraRotation());
    }

    @Override
    public void onStep(int step) {
        if (step == 2) {
            // hours, minutes and seconds are inherited fields printed with two digits each, so 1,
            // 5 and 9 show "01:05:09". Step 3 resets the text, and other steps leave it as it is.
            mainLayout.recordingTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else if (step == 3) {
            mainLayout.recordingTimeText.setText("00:00:00");
        }
    }

    // RecordingHost: the save location, camera mode and speed unit from the settings -------------
    @Override
    public boolean isSaveLocationExternal() {
        // True only for an exact match with the external key; any other stored value counts as not
        // external.
        return settings.getSaveLocation().equals(AppFlags.KEY_SAVE_LOCATION_EXT);
    }

    @Override
    public int getCameraMode() {
        return settings.getCameraMode();
    }

    @Override
    public void setCameraMode(int mode) {
        settings.setCameraMode(mode);
        // The rotations are re-applied because the cameras in use change with the mode.
        rotateCameras();
    }

    @Override
    public String getSpeedUnit() {
        return settings.getSpeedUnit();
    }

    /**
     * Starts recording to path; the button and timer follow once the recorder reports it started.
     */
    @Override
    public void startRecording(String path, String name) {
        // While the muxer already runs, nothing changes, and the running recording's file name is
        // kept.
        if (!VLiveComp.isMuxRunning()) {
            recordingFileName = name;
            // The codec is configured from the current settings before the muxer's output path is
            // set.
            VLiveComp.startCodecWithConfig(settings, false);
            VLiveComp.setMuxOutputPath(path);
            if (LocationSpeedController.gpsManager != null) {
                LocationSpeedController.gpsManager.startRecording();
            }
        }
        // Re-enabled whether or not a recording was started.
        mainLayout.shotButton.setEnabled(true);
    }

    /**
     * Stops recording and saves the GPS track beside it.
     */
    @Override
    public void stopRecording(boolean error, String path) {
        // Stopping when nothing is recording only re-enables the button.
        if (VLiveComp.isMuxRunning()) {
            VLiveComp.stopCodec(false);
            VLiveComp.stopMux(true);
            if (LocationSpeedController.gpsManager != null) {
                // The suffix is "_mph" only when the unit equals SPEED_UNIT_MPH; every other unit
                // gets "_kph".
                String unit = settings.getSpeedUnit().equals(AppFlags.SPEED_UNIT_MPH) ? "_mph" : "_kph";
                // Uses the file name kept by startRecording together with the inherited
                // cameraFiBlackBoxName.
                LocationSpeedController.gpsManager.saveRecording(recordingFileName, true, cameraFiBlackBoxName, unit);
            }
        }
        mainLayout.shotButton.setEnabled(true);
    }

    /** The switch button turns the built-in camera to the other side. */
    @Override
    public void switchCamera() {
        // The facing flips between 0 and 1; any non-zero stored value becomes 0.
        settings.setCameraFacing(settings.getCameraFacing() == 0 ? 1 : 0);
        VLiveComp.releaseBuiltinCamera();
        // Releasing and restarting the camera makes it open with the new facing, and the stored
        // rotation is then applied again.
        VLiveComp.startBuiltinCamera();
        rotateCameras();
        if (mainLayout.isUsbCameraConnected()) {
            mainLayout.previousMode();
        }
    }

    @Override
    public void setMenuVisibility(int visibility) {
    }

    /**
     * GPS updates, the built-in camera and the built-in mic were asked for before the user's answer:
     * once each is allowed it starts, and a camera that starts now gets the stored rotation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every answer, granted or not.
        if (LocationSpeedController.gpsManager != null) {
            LocationSpeedController.gpsManager.requestLocationUpdates();
        }
        // The started flags keep a later answer from starting a camera or mic a second time.
        startBuiltinSources();
        rotateCameras();
    }

    /** Starts the built-in camera and mic that have not started yet and whose permission is granted. */
    private void startBuiltinSources() {
        if (!builtinCameraStarted && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            builtinCameraStarted = true;
            VLiveComp.startBuiltinCamera();
        }
        if (!builtinMicStarted && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            builtinMicStarted = true;
            VLiveComp.startBuiltinMic();
        }
    }

    @Override
    public void onRecordingError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        mainLayout.shotButton.setEnabled(true);
    }

    // StreamEventListener: the recorder's events -----------------------------------------------
    @Override
    public void onRecordingStarted() {
        AppFlags.isRecording = true;
        startElapsedTimer();
        mainLayout.updateShotButton(1);
        // The stored minutes become milliseconds: 3 minutes give 3 * 1000 * 60 = 180000.
        RecordingTimer.getInstance().start(settings.getVideoRecordingTime() * 1000 * 60);
    }

    /** At a segment's end the next one starts at once; otherwise the loop goes on. */
    @Override
    public void onRecordingStopped() {
        AppFlags.isRecording = false;
        stopElapsedTimer();
        mainLayout.updateShotButton(1);
        RecordingTimer.getInstance().stop();
        // The flag is cleared before toggling, so the next ordinary stop takes the loop branch.
        if (timeoutRestarted) {
            timeoutRestarted = false;
            mainLayout.toggleRecording();
        } else {
            loopRecorder.startCircularRecording();
        }
    }

    /**
     * The main screen takes the recorder's events, the loop's clips and the segments' ends, which
     * screen mode takes while the app is in the background.
     */
    private void takeOverRecorder() {
        // Called from onCreate and again from onEnterForeground, so the events come back to this
        // screen after screen mode.
        sourceManager.setCallback(this);
        VLiveComp.setContinuousCaptureCallback(this);
        TimeoutRestartHub.getInstance().register(new TimeoutRestartHub.TimeoutListener() {
            @Override
            public void onTimeoutRestart() {
                // The flag must be set before toggling, because the stop this toggle causes reads
                // it in onRecordingStopped.
                timeoutRestarted = true;
                mainLayout.toggleRecording();
            }
        });
    }

    // ByteStatusListener: a clip of the loop saved (0) or failed, as in screen mode -------------
    @Override
    public void onBytesSent(long bytes) {
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 0 shows the completion string; any other status shows its code, for example 5
        // gives "Recording FAILED (err=5)".
        Toast.makeText(this, status == 0 ? getString(R.string.Emergency_shooting_is_complete) : String.format("Recording FAILED (err=%1$d)", status), Toast.LENGTH_LONG).show();
        // On either outcome the shake detector's saving flag is cleared and GPS recording starts
        // again.
        if (LocationSpeedController.shakeDetector != null) LocationSpeedController.shakeDetector.clearSavingFlag();
        if (LocationSpeedController.gpsManager != null) LocationSpeedController.gpsManager.startRecording();
    }

    @Override
    public void onRetry(String error) {
    }

    @Override
    public void onCodecStopped() {
    }

    // SpeedEffectManager.OverlayHost -------------------------------------------------------------
    @Override
    public View getPreviewView() {
        return mainLayout.getMainEffectView();
    }

    @Override
    public int getOrientation() {
        return settings.getScreenOrientation();
    }

    @Override
    public void restartPreview() {
        mainLayout.restartPreview();
    }

    // Screen mode: leaving the app keeps recording from a floating window ------------------------
    @Override
    public void onEnterBackground(Context context) {
        // Nothing is started when drawing over other apps is not allowed or the service already
        // runs.
        if (AppUtils.canDrawOverlays(this) && ScreenCaptureService.instance == null) {
            VaultMoPubView banner = getAdManager(this).getBannerView();
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            Intent intent = new Intent(this, ScreenCaptureService.class)
                    .putExtra(ScreenCaptureService.EXTRA_RESULT_CODE, RESULT_OK);
            // From API 26, a service started while the app is in the background must go through
            // startForegroundService; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /** Takes back what the screen-mode service took over. */
    @Override
    public void onEnterForeground(Context context) {
        if (ScreenCaptureService.instance != null) {
            stopService(new Intent(this, ScreenCaptureService.class));
        }
        takeOverRecorder();
        // the button and timer follow what the recorder did meanwhile
        if (VLiveComp.isMuxRunning()) {
            // Replaying the event sets the recording flag, the button and the timers to match a
            // muxer that kept running.
            onRecordingStarted();
        } else {
            onRecordingStopped();
        }
        if (LocationSpeedController.shakeDetector != null) {
            LocationSpeedController.shakeDetector.setMainInterface(this);
        }
        updateBannerVisibility(true);
    }

    // USBCamActivity's back press ----------------------------------------------------------------
    @Override
    protected boolean isReadyForRelease() {
        return uiReady;
    }

    @Override
    protected void finishSession() {
        // stopRecording does nothing when the muxer is not running.
        stopRecording(false, "");
    }

    @Override
    protected void showExitToast() {
        showCustomToast();
    }
}
