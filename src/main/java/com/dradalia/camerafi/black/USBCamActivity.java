/*
 * Abstract base for the camera screen that holds a full wake lock while resumed and runs a
 * two-press back exit while recording or streaming. Subclasses supply the readiness check, the
 * session finish and the exit toast, and may override the empty onCleanupHook and onSessionEnded
 * hooks. releaseResources tears down in a fixed order: message looper, GPS track, watermarks,
 * speed effects, hooks, any recording still muxing, and finally the wake lock. The back-press flag
 * is static and shared with a Handler runnable that disarms it after two seconds.
 */
package com.dradalia.camerafi.black;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.dradalia.camerafi.black.ui.MainUiActivity;
import com.dradalia.camerafi.CameraLog;

import unnamed.AppSettings2;
import unnamed.AppFlags;
import unnamed.ExitState;
import unnamed.LocationSpeedController;
import unnamed.MessageLooperThread;
import unnamed.SpeedEffectManager;
import unnamed.VLiveComp;

public abstract class USBCamActivity extends MainUiActivity {
    public static int defaultMode = 1;
    public static int defaultLevel = 50;
    public static String cameraFiBlackBoxName = "CameraFiBlackBox";
    /**
     * Static, so it is shared by all instances. It is armed by the first back press and cleared
     * either by backPressRunnable after 2 s or by the second press.
     */
    public static boolean backPressPending;
    protected PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    protected Handler backPressHandler;
    protected Runnable backPressRunnable;

    /** Whether the session's resources are set up, so that releasing them makes sense. */
    protected abstract boolean isReadyForRelease();

    /** Ends the running recording before the activity exits. */
    protected abstract void finishSession();

    /** Tells the user that a second back press exits. */
    protected abstract void showExitToast();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initBackPressHandler();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on; it is acquired in onResume and released in
        // onStop or releaseResources.
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "WakeAlways");
    }

    public void logScreenView(String screenName) {
        Analytics.sendScreenView(screenName);
    }

    public void logStreamEvent(String action) {
        Analytics.sendStreamEvent(VLiveComp.isUsbCamSelected(), action, this.settings);
    }

    @Override
    public void onResume() {
        // Wake locks are reference counted by default, so every resume adds one acquire that must
        // be matched by a release.
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases repeatedly until isHeld is false, because one release does not free a lock
        // acquired more than once; each pass sleeps 100 ms on the calling thread.
        while (true == wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        VLiveComp.stopUsbSpeaker();
        super.onDestroy();

        // elapsedTimer is inherited; it is cancelled after the superclass has finished its own
        // teardown.
        if (elapsedTimer != null) {

            elapsedTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        String methodName = CameraLog.getMethodName();
        CameraLog.traceStart(methodName);

        // With neither recording nor streaming under way, the screen exits on the first press
        // unless isStreamingActive asks for the dialog instead.
        if (!AppFlags.isRecording && !AppSettings2.isStreaming) {
            if (isStreamingActive()) {
                showStreamingDialog();
            } else {
                ExitState.pending = false;

                releaseResources();
                super.onBackPressed();
            }
        } else if (isStreamingActive()) {
            showStreamingDialog();
        } else {
            // While recording or streaming, the first press only arms the exit
            if (!backPressPending) {
                showExitToast();
                if (backPressHandler != null) {
                    // Opens a 2000 ms window: a second press inside it exits, and after it the
                    // runnable disarms the flag so the next press only shows the toast again.
                    backPressHandler.postDelayed(backPressRunnable, 2000);
                }
                backPressPending = true;
                return;
            }
            // This is the second time we pressed, exit the activity
            ExitState.pending = false;
            if (backPressHandler != null) {
                // Drops the pending disarm so it cannot fire later and clear a flag armed by a new
                // first press.
                backPressHandler.removeCallbacks(backPressRunnable);
            }
            backPressPending = false;
            // The session is ended before releaseResources so that the recording stops before the
            // GPS, watermark and effect objects are released.
            finishSession();
            releaseResources();

            super.onBackPressed();
        }
        CameraLog.traceEnd(methodName);
    }

    public void initBackPressHandler() {
        backPressRunnable = new Runnable() {
            public void run() {
                backPressPending = false;
            }
        };
        // Created in onCreate, so the Handler posts to the main thread's looper.
        backPressHandler = new Handler();
    }

    // Saves the GPS log of a recording under way, releases watermarks and effects and drops the wake lock
    private void releaseResources() {
        // When the subclass reports it is not ready, nothing is released here and the wake lock
        // stays held until onStop.
        if (this.isReadyForRelease() == true) {
            MessageLooperThread.getInstance().quit();

            if (LocationSpeedController.gpsManager != null) {
                String speedUnit = settings.getSpeedUnit();
                // For example "speed_unit_mph" gives "_mph"; any other unit string gives "_kph".
                String fileNameUnitType = (speedUnit.equals("speed_unit_mph")) ? "_mph" : "_kph";
                // only a recording under way has its track saved under its name
                if (VLiveComp.isMuxRunning()) {
                    // Only a recording under way has its track saved, under
                    // MainActivity.recordingFileName; otherwise the GPS manager is released
                    // without saving.
                    LocationSpeedController.gpsManager.saveRecording(MainActivity.recordingFileName, true, cameraFiBlackBoxName, fileNameUnitType);
                }
                LocationSpeedController.gpsManager.release();
            }

            VLiveComp.releaseWatermark();
            VLiveComp.releaseWatermark360();
            if (MainActivity.speedEffectManager != null) {
                // The effect list, the manager's list and the GPS time text are cleared only when
                // an effect list exists.
                if (SpeedEffectManager.getEffectList() != null) {

                    SpeedEffectManager.getEffectList().clearAll();
                    MainActivity.speedEffectManager.clearEffectList();
                    VLiveComp.detachNode(SpeedEffectManager.getGpsTimeText());
                    if (SpeedEffectManager.getGpsTimeText() != null)
                        SpeedEffectManager.getGpsTimeText().hide();
                    MainActivity.speedEffectManager.clearGpsTimeText();
                }

            }


            // Both hooks are empty here; subclasses run their own teardown in them, with
            // onSessionEnded called first.
            onSessionEnded(true);


            onCleanupHook();

            // Stops a recording that is still muxing after the hooks, without passing a file name.
            if (AppFlags.isPreviewing && VLiveComp.isMuxRunning()) {
                MainActivity.instance.stopRecording(false, "");

            }

            // Same release loop as onStop, so the lock is fully dropped before the activity
            // leaves.
            while (true == wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void stopEngine() {
        VLiveComp.releaseAuxNode();
    }

    public void onCleanupHook() {
    }

    public void onSessionEnded(boolean sendIntent) {
    }
}
