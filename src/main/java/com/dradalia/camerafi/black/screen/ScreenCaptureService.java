/*
 * Runs the screen-mode recording session as a foreground service. It keeps a notification whose
 * MENU and EXIT actions come back into onStartCommand, hosts the MainOverlayController that draws
 * the floating menu, and starts and stops the VLiveComp codec and muxer for each recording.
 * onCreate must run first, because it builds the shared settings and overlay controller that the
 * start, click, configuration and recording callbacks use; it then either begins circular
 * recording or, when the muxer is already running, only resumes the elapsed-time display. That
 * display is a once-per-second CountDownTimer that derives hours, minutes and seconds from a start
 * time kept in settings and hands them to the overlay through a main-looper Handler.
 */
package com.dradalia.camerafi.black.screen;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dradalia.camerafi.black.Analytics;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.SettingActivity;
import com.dradalia.camerafi.black.ViewerPageActivity;

import unnamed.AppSettings2;
import unnamed.AppFlags;
import unnamed.ByteStatusListener;
import unnamed.CameraHolder;
import unnamed.DebugLog;
import unnamed.EffectViewState;
import unnamed.LocationSpeedController;
import unnamed.MainOverlayController;
import unnamed.NotificationHelper;
import unnamed.RecordingHost;
import unnamed.RecordingTimer;
import unnamed.ScaleListenerHost;
import unnamed.ShakeDetector;
import unnamed.SpeedEffectManager;
import unnamed.TimeoutRestartHub;
import unnamed.VLiveComp;

/**
 * Serves as the callback target that onCreate passes to VLiveComp and to the shake detector.
 */
public class ScreenCaptureService extends Service implements ByteStatusListener, RecordingHost, ScaleListenerHost.ScaleListener {
    private static final String TAG = "bmw";
    public static final String RECEIVER_KEY = "KEY_RECEIVER";
    public static final String MESSAGE_KEY = "KEY_MESSAGE";
    /**
     * Set in onCreate and cleared in onDestroy, so callers must treat null as meaning no service
     * is running.
     */
    public static ScreenCaptureService instance;
    /**
     * Same value as Activity.RESULT_OK; MessageReceiver drops any result that carries another
     * code.
     */
    public static final int RESULT_OK = -1;
    /**
     * The same id is given to startForeground and to later notify calls, so each re-post replaces
     * the existing notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 9906;
    public static final int SCREEN_REQUEST_CODE = 59706;
    /**
     * Keys read from the launch intent on first start; a missing result code falls back to 1337.
     */
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_RESULT_INTENT = "resultIntent";

    /**
     * Actions attached to the notification's PendingIntents; tapping one delivers a new
     * onStartCommand carrying that action.
     */
    static final String ACTION_MENU = "CameraFiLive.MENU";
    static final String ACTION_EXIT = "CameraFiLive.EXIT";
    /**
     * False until the first showNotification call promotes the service with startForeground; after
     * that the notification is only re-posted.
     */
    private boolean foregroundStarted = false;
    private boolean restartPending = false;
    private int resultCode;
    private Intent resultIntent;

    /**
     * Builds the notification with the app name, the MENU and EXIT labels and icons, one
     * PendingIntent per action and a fixed accent colour. It then shows it either by going
     * foreground or by re-posting.
     */
    private void showNotification(boolean isRecording) {
        NotificationHelper helper = NotificationHelper.getInstance();
        String channelId = "comment";
        Notification notification = helper.build(
                this,
                channelId,
                getString(R.string.app_name),
                getString(R.string.notify_menu),
                getString(R.string.notify_exit),
                R.drawable.ic_launcher,
                R.mipmap.ic_launcher,
                R.drawable.ic_eject_white_24dp,
                R.drawable.ic_eject_white_24dp,
                createActionIntent(ACTION_MENU), // ← 메뉴 토글용
                createActionIntent(ACTION_EXIT), // ← 종료용
                Color.parseColor("#33cc99")
        );

        if (foregroundStarted) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
            foregroundStarted = true;
        }
    }

    /**
     * Both PendingIntents use request code 0, but their intents differ in action, so the system
     * keeps them as separate entries rather than letting one overwrite the other. FLAG_IMMUTABLE
     * satisfies the API 31 rule that every PendingIntent declare its mutability.
     */
    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, this.getClass());
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    int lastStartId = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action is the launch from the app and carries the projection
        // result; MENU and EXIT arrive from the notification. A null intent or any other action
        // does nothing.
        if (intent != null && intent.getAction() == null) {
            // ✅ 최초 실행
            resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 1337);
            // Null when the launcher sent no such extra; it is only stored here.
            resultIntent = intent.getParcelableExtra(EXTRA_RESULT_INTENT);
            // A failure to post the notification or go foreground is printed and swallowed, so the
            // rest of the start still completes.
            try {
                showNotification(!this.restartPending);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            this.restartPending = false;
        } else if (intent != null && ACTION_MENU.equals(intent.getAction())) {
            // ✅ 알림에서 'MENU' 클릭 시 메뉴 토글
            if (overlayController.isMenuShowing()) {
                overlayController.hideMenu();
            } else {
                overlayController.attachMenu();
            }
            collapseNotificationDrawer();
        } else if (intent != null && ACTION_EXIT.equals(intent.getAction())) {
            // ✅ 알림에서 'EXIT' 클릭 시 녹화 중지 및 종료
            collapseNotificationDrawer();
            // While the muxer runs, exit first asks for confirmation. OK marks the overlay's
            // stopPending and stops the recording but does not kill the process here; Cancel
            // reaches the same listener and falls through the which check.
            if(VLiveComp.isMuxRunning()) {  // recording
                showConfirmDialog(getString(R.string.warn_close_recording), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            overlayController.stopPending = true;
                            stopRecording(false, "");
                        }
                    }
                });
            } else {
                // With nothing recording, the process is ended at once through exitApp.
                exitApp();
            }
        }

        // If the system kills the service, it restarts it and redelivers the last intent, so a
        // redelivered launch intent re-enters the first-start branch.
        return START_REDELIVER_INTENT;
    }

    /**
     * From API 31 the system collapses the drawer itself when an action is tapped, and apps may no
     * longer send this broadcast.
     */
    private void collapseNotificationDrawer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent collapseIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); // 열린 드로어 전부 자동 접기
            getApplicationContext().sendBroadcast(collapseIntent);
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy; the methods that test it for null tolerate
     * calls that arrive after destruction.
     */
    private MainOverlayController overlayController;
    private AppFlags settings;

    /**
     * Built with a null Handler, so onReceiveResult runs on whatever thread delivers the result
     * rather than on the main looper. "finish" ends the app, "onDeleted" posts message code 5 to
     * uiHandler, and any other message is ignored.
     */
    public class MessageReceiver extends ResultReceiver {
        public MessageReceiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode != RESULT_OK) return;
            String message = resultData.getString(MESSAGE_KEY);
            if ("finish".equals(message)) {
                exitApp();
            } else if ("onDeleted".equals(message)) {
                ScreenCaptureService.this.postMessage(5, false);
            }
        }
    }

    public void releaseOverlay() {
        this.overlayController.hideOverlay();
    }

    /**
     * Finishes the open activities and requests stopSelf, then kills this process, which ends the
     * service together with every other component running in it.
     */
    public void exitApp() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        shutdownActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Reaches the settings and viewer activities through their static instances, hiding the ad or
     * updating the banner before finishing each one, then asks the system to stop this service.
     */
    private void shutdownActivities() {

        if (SettingActivity.instance != null) {
            SettingActivity.instance.hideAd();
            SettingActivity.instance.finish();  // 액티비티 종료
        }

        if (ViewerPageActivity.instance != null) {
            ViewerPageActivity.instance.updateBannerState();
            ViewerPageActivity.instance.finish();
        }

        this.stopSelf();
    }

    /**
     * Binding is not supported; any bind request that reaches this service throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new IllegalStateException("go away");
    }

    /**
     * Order matters here: instance and VLiveComp are set up before the overlay, and settings are
     * created before the overlay controller so that setSettings receives them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Analytics.sendScreenView("Screen Mode");
        ScreenCaptureService.instance = this;
        VLiveComp.init(this);
        VLiveComp.setContinuousCaptureCallback(this);

        this.settings = new AppFlags(this);

        this.overlayController = new MainOverlayController(this);
        overlayController.setSettings(settings);
        overlayController.setupOverlay(this);

        // A timeout restart marks MainActivity.timeoutRestarted before toggling recording;
        // startRecording reads and clears that flag to choose its restart branch.
        TimeoutRestartHub.getInstance().register(new TimeoutRestartHub.TimeoutListener() {
            @Override
            public void onTimeoutRestart() {
                Log.d(TAG, "mTimeoutRestartReceiver Screen onReceive");
                MainActivity.timeoutRestarted = true;
                overlayController.toggleRecording();
            }
        });

        if (LocationSpeedController.shakeDetector != null) {
            LocationSpeedController.shakeDetector.setMainInterface(this);
        }
        // The shake threshold comes from the stored shock-sensor sensitivity and is read only
        // once, when the service is created.
        ShakeDetector.setShakeThreshold(settings.getShockSensorSensitivity());

        // If the muxer is already running, no new recording is started; only the elapsed-time
        // timer resumes, and it keeps counting from the start time stored in settings.
        if (!VLiveComp.isMuxRunning()) {
            overlayController.startCircularRecording();
        } else {
            startTimer();
        }

        if (MainActivity.locationRecorder != null) {
            MainActivity.locationRecorder.setOverlayController(overlayController);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "ScreenCaptureService.onDestroy S->");

        // Passing true also removes the notification posted under NOTIFICATION_ID.
        stopForeground(true);

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        // The segment timer would otherwise reach the listener registered above after the
        // controller is gone.
        RecordingTimer.getInstance().stop();

        postMessage(3, false);
        ScreenCaptureService.instance = null;
        this.overlayController.hideOverlay();
        // The null check in uiHandler covers any tick message still queued after this point.
        this.overlayController = null;

        CameraHolder.release();
        super.onDestroy();

        Log.d(TAG, "ScreenCaptureService.onDestroy <-E");
    }

    /**
     * Scale gestures reported to this listener are not acted on.
     */
    @Override
    public void onScale(ScaleGestureDetector scaleGestureDetector) {
    }

    private TimeListener timeListener;

    public void setTimeListener(final TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * Callback type for elapsed time in milliseconds, stored by setTimeListener.
     */
    public interface TimeListener {
        void onTimeChanged(final long timeMillis);
    }

    /**
     * Fetches the system WindowManager from this service's context on each call.
     */
    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * 녹화 시작 시간(recordStartTimeMillis)을 기록하고,
     * 1초 간격으로 경과 시간을 계산하여 overlay에 표시하는 타이머 시작
     */
    private int elapsedHours;
    /**
     * Written by onTick and read by uiHandler. CountDownTimer posts its ticks on the looper of the
     * thread that created it, so when startTimer runs on the main thread both sides share one
     * thread and no locking is used.
     */
    private int elapsedMinutes;
    private int elapsedSeconds;
    /**
     * Replaced on each startTimer call after the previous timer is cancelled; resetRecording
     * cancels it without clearing the reference.
     */
    public CountDownTimer elapsedTimer = null;

    /**
     * The start time lives in settings and is written only when it is zero, so calling this again
     * mid-recording keeps counting from the original start rather than from zero.
     */
    public void startTimer() {
        // 처음 녹화 시작 시간 저장 (한 번만)
        if (settings.getTimerStartTime() == 0L) {
            settings.setTimerStartTime(System.currentTimeMillis());
        }
        // Cancelling first keeps a single timer ticking; two timers would post duplicate updates.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }

        final long intervalMillis = 1000L; // 1초 간격
        // 60 × 60 × 1000 × 60 = 216,000,000 ms, which is 60 hours; onFinish is empty, so the
        // display stops advancing after that long.
        long maxDurationMillis = 60L * 60 * 1000L * 60;
        elapsedTimer = new CountDownTimer(maxDurationMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time comes from the wall clock rather than from the tick count, so late
                // or skipped ticks cause no drift. For example, 3,725,000 ms gives 3,725 s, which
                // is 1 hour, and the remaining 125 s give 2 minutes and 5 seconds, shown as
                // 01:02:05.
                long startTime = settings.getTimerStartTime();
                long now = System.currentTimeMillis();
                long timeDiffMillis = now - startTime;
                long diffSeconds = timeDiffMillis / 1000;

                elapsedHours = (int) (diffSeconds / 3600);
                diffSeconds = diffSeconds % 3600;
                elapsedMinutes = (int) (diffSeconds / 60);
                elapsedSeconds = (int) (diffSeconds % 60);

                // This already runs on a looper thread, so the message is sent directly rather
                // than through a helper thread.
                postMessage(2, true);
            }

            @Override
            public void onFinish() {
            }
        };
        elapsedTimer.start();
        postMessage(4, false);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is the main thread. Only what == 2 updates the overlay and every other code is dropped. %02d
     * pads each part to two digits, and hours past 99 simply print wider.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 2) {
                return;
            }
            if (overlayController != null) overlayController.setRecordingTime(String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds));

        }
    };

    /**
     * With isElapsedTime false, a short-lived thread sends the message. Either way handleMessage
     * runs on uiHandler's looper, so only the sending thread differs. Send failures are printed
     * and ignored.
     */
    private void postMessage(int message, boolean isElapsedTime)
    {
        try {
            if (isElapsedTime == false )
            {
                Thread thread = new Thread() {
                    public void run() {
                        uiHandler.sendEmptyMessage(message);
                    }
                };
                thread.start();
            }
            else
                uiHandler.sendEmptyMessage(message);
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }


    /**
     * 녹화 재시작 시 호출할 시간 초기화 함수
     */
    public void resetRecording() {
        // Zeroing the start time makes the next startTimer record a fresh start. The cancelled
        // timer stays referenced and is cancelled again there, which CountDownTimer treats as a
        // no-op.
        settings.setTimerStartTime(0L);
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        postMessage(3, false);
    }

    private boolean clickLocked = false;
    private Runnable resetClickLock = new Runnable() {
        @Override
        public void run() {
            clickLocked = false;
        }
    };
    private Handler mainHandler = new Handler();

    @Override
    public void onButtonClick(View widget, int centerX, int centerY, MotionEvent event) {
        Log.d(TAG, "onButtonClick");
        // Clicks are ignored while clickLocked is true. resetClickLock clears the lock half a
        // second after the click that set it.
        if (!clickLocked) {     // 클릭 중이면 중복 실행 방지
            clickLocked = true;
            mainHandler.postDelayed(resetClickLock, 500);
            // Each accepted click toggles the menu, the same toggle that the notification's MENU
            // action performs.
            if (overlayController.isMenuShowing()) {

                overlayController.hideMenu();

            } else {

                overlayController.attachMenu();
            }
        }
    }

    public StateListener stateListener;

    public void setStateListener(final StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface StateListener {
        void onStart();

        void onStop();

        void onError();
    }

    /**
     * Forwards to the overlay controller's onReady, and does nothing once the controller has been
     * released.
     */
    public void pauseOverlay() {
        if (this.overlayController != null) {
            overlayController.onReady();
        }
    }

    private boolean paused;

    /**
     * Rotation follows the stored orientation setting. With 0, landscape gives 0° and portrait
     * 90°; with 1, landscape gives 270° and portrait 0°. Any other setting, or an orientation
     * other than landscape or portrait, leaves the rotation unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (settings.getScreenOrientation() == 0) {
                overlayController.setRotation(0.0f);
            } else if (settings.getScreenOrientation() == 1) {
                overlayController.setRotation(270.0f);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (settings.getScreenOrientation() == 0) {
                overlayController.setRotation(90.0f);
            } else if (settings.getScreenOrientation() == 1) {
                overlayController.setRotation(0.0f);
            }

        }

    }

    /**
     * Display.getOrientation returns the rotation from the display's natural orientation, 0 to 3;
     * both 3 and any unexpected value fall to the reverse-landscape label.
     */
    public String describeOrientation(Context context) {
        switch (((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getOrientation()) {
            case 0:
                return "android portrait screen";
            case 1:
                return "android landscape screen";
            case 2:
                return "android reverse portrait screen";
            default:
                return "android reverse landscape screen";
        }
    }

    private String statusText;

    @Override
    public boolean isSaveLocationExternal() {
        // True only when the stored save location equals the external-storage key.
        return settings.getSaveLocation().equals("save_location_ext");
    }

    @Override
    public int getCameraMode() {
        return settings.getCameraMode();
    }

    @Override
    public void setCameraMode(final int mode) {
        settings.setCameraMode(mode);
    }

    /**
     * Byte counts reported here are not used.
     */
    @Override
    public void onBytesSent(long bytes) {
    }

    @Override
    public void setMenuVisibility(final int visibility) {
        if (this.overlayController != null)
            overlayController.setMenuVisibility(visibility);
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onPreviewSizeChanged(final int previewWidth, final int previewHeight) {
    }

    @Override
    public String getSpeedUnit() {
        return settings.getSpeedUnit();
    }

    /**
     * Status 0 shows the emergency-recording-complete toast; any other value shows the code, so 5
     * gives "Recording FAILED (err=5)". The shake saving flag is cleared only when both the
     * location recorder and the shake detector exist, and GPS recording restarts whatever the
     * status.
     */
    @Override
    public void onStatusChanged(int status) {
        Toast.makeText(this, status == 0 ? getString(R.string.Emergency_shooting_is_complete) : String.format("Recording FAILED (err=%1$d)", status), Toast.LENGTH_LONG).show();
        if (MainActivity.locationRecorder != null) {
            if (LocationSpeedController.shakeDetector != null) LocationSpeedController.shakeDetector.clearSavingFlag();
        }
        if (LocationSpeedController.gpsManager != null) LocationSpeedController.gpsManager.startRecording();
    }

    /**
     * Rotates the first after-effect's Lottie animation. "**" matches every key path, and the
     * first match gets a fixed rotation capped at 180 with no lower bound, so 250 becomes 180
     * while -30 passes unchanged.
     */
    private void updateEffectValue(float value) {
        if (MainActivity.speedEffectManager != null) {
            if (SpeedEffectManager.getEffectList() != null) {
                EffectViewState effect = SpeedEffectManager.getEffectList().getAfterEffect(0);
                if (effect != null) {
                    LottieAnimationView view = effect.getAnimationView();
                    KeyPath keyPath = view.resolveKeyPath(new KeyPath("**")).get(0);
                    // 값은 180을 넘지 않도록 제한
                    float clamped = value > 180.0F ? 180.0F : value;
                    view.addValueCallback(keyPath, LottieProperty.TRANSFORM_ROTATION, new LottieValueCallback<>(clamped));
                }
            }
        }
    }

    /**
     * 오버레이 위에 표시되는 확인/취소 대화상자
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        // A service has no activity window, so the dialog is typed as an overlay:
        // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT before that, both needing the
        // draw-over-apps permission. OK and Cancel share one listener, so the listener must check
        // which button was pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(getString(R.string.ok), listener)
                .setNegativeButton(getString(R.string.cancel), listener);
        AlertDialog dialog = builder.create();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    @Override
    public void onRecordingError(String message) {
    }

    @Override
    public void switchCamera() {
    }

    /**
     * Acts only when the muxer is idle; a call made while recording just logs. It clears the
     * restart flag and the stored timer start, records the file name that stopRecording uses for
     * the GPS save, and then picks how to start the codec.
     */
    @Override
    public void startRecording(final String path, final String name) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        DebugLog.debug(DebugLog.currentMethodName(), "CurrentState.isRecording:%s", VLiveComp.isMuxRunning());
        Log.d(TAG, String.format("CurrentState.isRecording:%s", VLiveComp.isMuxRunning()));
        if (VLiveComp.isMuxRunning() == false) {
            try {
                AppSettings2.restartingRecording = false;
                settings.setTimerStartTime(0L);

                MainActivity.recordingFileName = name;

                // A timeout restart consumes its flag and then starts the codec, the muxer output
                // path and GPS exactly as a normal start does.
                if (MainActivity.timeoutRestarted == true) {
                    MainActivity.timeoutRestarted = false;
                    VLiveComp.startCodecWithConfig(settings, false);
                    VLiveComp.setMuxOutputPath(path);
                    if (LocationSpeedController.gpsManager != null) {
                        LocationSpeedController.gpsManager.startRecording();
                    }
                } else if (settings.isImpactDetectionRecording()) {
                    // In impact-detection mode the codec is stopped with true instead of started,
                    // and no output path or GPS recording is set.
                    VLiveComp.stopCodec(true);
                } else {
                    VLiveComp.startCodecWithConfig(settings, false);
                    VLiveComp.setMuxOutputPath(path);
                    if (LocationSpeedController.gpsManager != null) {
                        LocationSpeedController.gpsManager.startRecording();
                    }
                }

                // Reached after any of the three branches. The banner hidden next is shown again
                // by stopRecording unless emergency or broadcast mode is active.
                overlayController.resumeMenu();
                // Hide ad while recording (Screen Mode)
                MainActivity.getAdManager(this).setBannerVisible(false);
            } catch (final Exception exception) {
                exception.printStackTrace();
                DebugLog.error(DebugLog.currentMethodName(), DebugLog.stackTraceOf(exception));
                // A setup failure is reported through stopRecording with error = true. That call stops
                // the codec and muxer only if the muxer is running.
                ScreenCaptureService.this.stopRecording(true, exception.getMessage());

            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    @Override
    public void stopRecording(final boolean error, final String path) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        DebugLog.debug(DebugLog.currentMethodName(), "CurrentState.isRecording:%s", VLiveComp.isMuxRunning());
        Log.d(TAG, String.format("CurrentState.isRecording:%s", VLiveComp.isMuxRunning()));
        if (VLiveComp.isMuxRunning() == true) {

            VLiveComp.stopCodec(false);
            VLiveComp.stopMux(true);
            if (LocationSpeedController.gpsManager != null) {
                // The suffix is "_kph" unless the unit setting is exactly "speed_unit_mph", so any
                // other stored unit saves as km/h.
                String speedUnit = "_kph";
                // Derive speed unit from settings
                if (settings.getSpeedUnit().equals("speed_unit_mph")) {
                    speedUnit = "_mph";
                }
                LocationSpeedController.gpsManager.saveRecording(
                        MainActivity.recordingFileName, true, MainActivity.cameraFiBlackBoxName, speedUnit);
            }
            // Show ad after recording ends
            boolean isEmergency = AppSettings2.emergencyMode;
            boolean isBroadcast = AppSettings2.broadcastActive;
            // In emergency or broadcast mode the menu is not resumed and the banner stays hidden;
            // the status indicator is hidden whenever a running recording stops.
            if (!isEmergency && !isBroadcast) {
                overlayController.resumeMenu();
                MainActivity.getAdManager(this).setBannerVisible(true);
            }
            overlayController.setStatusVisible(false);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }
}
