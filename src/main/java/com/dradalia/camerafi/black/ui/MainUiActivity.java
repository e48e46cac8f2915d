/*
 * Base screen activity that sets up the window (orientation from settings, no title, screen kept
 * on, black status bar) and shows a splash dialog when AppState reports the app is not yet
 * running. It keeps an elapsed-time clock whose start time lives in settings. Once a second it
 * recomputes hours, minutes and seconds from that start time and hands the total seconds to an
 * optional listener. Resume, recovery and streaming dialogs are built from protected builders, and
 * no second copy is opened while one is visible. The preview-size helpers fit the codec aspect
 * ratio into the window and pass the resulting size to the main layout.
 */
package com.dradalia.camerafi.black.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;

import com.dradalia.camerafi.black.CheckAndAlrtyActivity;
import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.BannerCallback;
import unnamed.EffectReporter;
import unnamed.DebugLog;
import unnamed.DisplayUtils;
import unnamed.PreviewSize;
import unnamed.ScreenDimensions;
import unnamed.SplashDialog;
import unnamed.VLiveComp;

@SuppressLint("NewApi")
public class MainUiActivity extends CheckAndAlrtyActivity implements BannerCallback {

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity activity;

    public MainLayout mainLayout;
    protected AlertDialog continueBroadcastDialog;
    protected AlertDialog streamingDialog;
    protected AlertDialog recoveryDialog;
    /**
     * Ticks once a second while the clock runs; each startElapsedTimer call cancels the old one
     * before replacing it, so only one timer ticks at a time.
     */
    public CountDownTimer elapsedTimer = null;
    /**
     * The number of hours that have elapsed since the timer start time
     */
    protected int hours;
    /**
     * the number of minutes that have elapsed since the timer start time
     */
    protected int minutes;
    /**
     * the number of seconds that have elapsed since the timer start time
     */
    protected int seconds;
    long elapsedOffset;
    protected SplashDialog splashDialog;
    protected AlertDialog.Builder continueBroadcastDialogBuilder;
    protected AlertDialog.Builder streamingDialogBuilder;
    protected AlertDialog.Builder recoveryDialogBuilder;
    protected EffectReporter livePreviewHelper;
    /**
     * Optional receiver of the total elapsed seconds on each tick; null means nobody is told.
     */
    private ElapsedTimeListener timeListener;
    /**
     * Created in onCreate from settings; while it is null the three sizing methods do nothing.
     */
    private PreviewSize previewSize;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;

        // 0 = landscape, 1 = portrait
        if (settings.getScreenOrientation() == 0) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (settings.getScreenOrientation() == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Log.d("trace_1015", String.format("MainUiActivity:onCreate appIsRun:%s", AppState.appIsRun));
        // The splash appears only when AppState says the app is not already running; dismissing it
        // calls the onDismissed hook.
        if (!AppState.appIsRun) {

            splashDialog =
                    new SplashDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, settings.getScreenOrientation());
            // Not cancelable, so the back key cannot close it; it has to be dismissed from code.
            splashDialog.setCancelable(false);

            splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDismissed();
                }
            });
            splashDialog.show();
        }

        // It only reads settings and shows dialogs, so it does not depend on the content view set
        // below.
        checkContinueBroadcastDialog();

        setContentView(R.layout.activity_main);


        keepScreenOn();

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }


        // Must follow setContentView, otherwise the lookup returns null.
        mainLayout = (MainLayout) findViewById(R.id.main_layout);
        livePreviewHelper = new EffectReporter(this, settings);
        previewSize = new PreviewSize(settings);
        DebugLog.traceEnd("MainUiActivity " + DebugLog.currentMethodName());
    }

    /**
     * Called when the splash dialog is dismissed; empty here so subclasses can override it.
     */
    protected void onDismissed() {

    }

    protected synchronized void resetState() {

    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Receives the total elapsed seconds, not the split hours, minutes and seconds.
     */
    public interface ElapsedTimeListener {
        void onSecondsElapsed(long secondsElapsed);
    }

    //////// ELAPSED TIMER ///////
    public void startElapsedTimer() {
        // A zero start time means the clock is stopped; any other value is kept, so calling this
        // again resumes from the original start instead of restarting at zero.
        if(settings.getTimerStartTime() == 0){
            settings.setTimerStartTime(System.currentTimeMillis());
        }

        if(elapsedTimer != null){
            elapsedTimer.cancel();
        }

        // Duration is 3600000 * 60 ms = 216,000,000 ms (60 hours), which still fits in an int;
        // onTick fires every 1000 ms until then.
        elapsedTimer = new CountDownTimer(3600000 * 60, 1000) {
            public void onTick(long millisUntilFinished) {
                // Elapsed time is recomputed from the stored start time on every tick rather than
                // by counting ticks, so late or skipped ticks do not make the clock drift.
                long startTime = settings.getTimerStartTime();
                long runtimeMS = System.currentTimeMillis() - startTime;
                long runtimeSeconds = runtimeMS / 1000;

                // Store the number of hours, minutes, and seconds that has elapsed since start time
                hours = (int) (runtimeSeconds / 3600);
                // Example: 3725 s gives hours 1, then 125 s remain, so minutes 2 and seconds 5.
                // The listener below is handed the 3725.
                minutes = (int) (runtimeSeconds % 3600 / 60);
                seconds = (int) (runtimeSeconds % 60);

                showStep(2, true);

                // the listener receives the total seconds elapsed
                if (timeListener != null) {
                    timeListener.onSecondsElapsed(runtimeSeconds);
                }
            }

            public void onFinish() {

            }
        }.start();
        showStep(4, false);
    }

    public void stopElapsedTimer() {
        // Clearing the start time to zero is what lets the next startElapsedTimer begin a fresh
        // count.
        settings.setTimerStartTime(0L);
        if(elapsedTimer != null){
            elapsedTimer.cancel();
        }
        showStep(3, false);
    }



    @Override
    public void onBannerReady() {
        Log.d("life", "MainUiActivity:" + DebugLog.currentMethodName());
        DebugLog.debug(DebugLog.currentMethodName(), "");
        MainActivity.instance.updateBannerVisibility(true);

    }

    public void updateResolutionImage() {
        // Skipped while the layout has not been looked up yet.
        if(mainLayout != null){
            mainLayout.setResolutionImg(settings.getResolution());
        }
    }

    protected void checkContinueBroadcastDialog(){
        DebugLog.traceStart(DebugLog.currentMethodName());
        // Offers to continue when a broadcast was started and is continuable, or when a recording
        // was started with a nonzero broadcast start time; otherwise it checks for a pending
        // recovery with a nonzero start time. Both branches require VLiveComp to report no mux
        // running, and at most one dialog is considered per call.
        if(((settings.isBroadcastStarted() && settings.isBroadcastContinuable())
                || (settings.isRecordStarted()
                && settings.getBroadcastStartTime() != 0)) &&
                !VLiveComp.isMuxRunning()){

            // A new dialog is created only when none exists or the last one is no longer showing,
            // so repeated calls never stack a second copy over a visible one.
            if (continueBroadcastDialog == null) {
                continueBroadcastDialog = continueBroadcastDialogBuilder.create();
                continueBroadcastDialog.show();
                DebugLog.debug(DebugLog.currentMethodName(), "isContinueBroadcastDialog.show(); 1");

            } else if (!continueBroadcastDialog.isShowing()) {
                continueBroadcastDialog = continueBroadcastDialogBuilder.create();
                continueBroadcastDialog.show();
                DebugLog.debug(DebugLog.currentMethodName(), "isContinueBroadcastDialog.show(); 2");

            }
        }else if((settings.isRecoveryPending()
                && settings.getBroadcastStartTime() != 0) &&
                !VLiveComp.isMuxRunning()){
            // Same create-only-if-not-showing rule as above, applied to the recovery dialog.
            if (recoveryDialog == null) {
                recoveryDialog = recoveryDialogBuilder.create();
                recoveryDialog.show();

            } else if (!recoveryDialog.isShowing()) {
                recoveryDialog = recoveryDialogBuilder.create();
                recoveryDialog.show();

            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    protected boolean isStreamingActive() {
        // True while any broadcast, recording or stream is started, or a recovery is pending.
        return settings.isBroadcastStarted() || settings.isRecordStarted() || settings.isStreamStarted() || settings.isRecoveryPending();
    }

    protected void showStreamingDialog() {
        // Does nothing when no session is active; otherwise shows the dialog unless one is already
        // visible.
        if (isStreamingActive()) {
            if (streamingDialog == null) {
                streamingDialog = streamingDialogBuilder.create();
                streamingDialog.show();
            } else if (!streamingDialog.isShowing()) {
                streamingDialog = streamingDialogBuilder.create();
                streamingDialog.show();
            }
        }
    }


    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    public void setTimeListener(ElapsedTimeListener listener) {
        this.timeListener = listener;
    }


    public PreviewSize getPreviewSize() {
        return previewSize;
    }

    public void applyPreviewAspect() {
        if (previewSize != null) {
            // The status bar height is passed to previewSize before any dimension is set.
            previewSize.applyStatusBarHeight(AppUtils.getStatusBarHeight(this));
            // Both ratios put the long window side and the codec width on top, so they can be
            // compared directly.
            float windowAspectRatio = (float) DisplayUtils.windowLong / DisplayUtils.windowShort;
            float cameraAspectRatio = (float) ScreenDimensions.WIDE_WIDTH / ScreenDimensions.WIDE_HEIGHT;

            {

                // When the window is at least as elongated as the codec, the short side is filled
                // and the long side centred. Example with a 1080x2400 window and a 1920x1080
                // codec: 2.22 >= 1.78, so width is 1080, height is 1080*1920/1080 = 1920, and the
                // offset is (2400-1920)/2 = 240.
                if (windowAspectRatio >= cameraAspectRatio) {
                    previewSize.setWidth(DisplayUtils.windowShort);
                    // Multiplication happens before division, so integer truncation affects only
                    // the final value.
                    previewSize.setHeight(previewSize.getWidth() * ScreenDimensions.WIDE_WIDTH / ScreenDimensions.WIDE_HEIGHT);
                    previewSize.setRotation((DisplayUtils.windowLong - previewSize.getHeight()) / 2);

                    if(mainLayout != null){
                        // onResize receives the height first, then the width.
                        mainLayout.onResize(previewSize.getHeight(),previewSize.getWidth());
                    }
                } else {
                    // Otherwise the long side is filled and the short side centred. A 1080x1800
                    // window with a 1920x1080 codec gives height 1800, width 1800*1080/1920 = 1012
                    // (truncated from 1012.5), and offset (1080-1012)/2 = 34.
                    previewSize.setHeight(DisplayUtils.windowLong);
                    previewSize.setWidth(previewSize.getHeight() * ScreenDimensions.WIDE_HEIGHT / ScreenDimensions.WIDE_WIDTH);
                    previewSize.setRotation((DisplayUtils.windowShort - previewSize.getWidth()) / 2);

                    if(mainLayout != null){
                        mainLayout.onResize(previewSize.getHeight(),previewSize.getWidth());
                    }
                }
            }
            if (true) {
                Log.d("bmw", "setPreviewWindowAspect S->");
                Log.d("bmw", "Constants.WINDOW_HEIGHT: " + DisplayUtils.windowShort);
                Log.d("bmw", "Constants.WINDOW_WIDTH: " + DisplayUtils.windowLong + " LiveCam.Codec_Width: " + ScreenDimensions.WIDE_WIDTH + " LiveCam.Codec_Height: " + ScreenDimensions.WIDE_HEIGHT);
                Log.d("bmw", "windowInfo.getPreviewWidth(): " + previewSize.getHeight());
                Log.d("bmw", "windowInfo.getPreviewHeight(): " + previewSize.getWidth());
                Log.d("bmw", "setPreviewWindowAspect <-E");
            }
            // Scale is the preview height over the codec width as a float, for example 1920/1920 =
            // 1.0 in the first example above.
            previewSize.setScale((float) previewSize.getHeight() / ScreenDimensions.WIDE_WIDTH);
        }
    }

    /**
     * Always applies the fill-the-long-side sizing from the else branch of applyPreviewAspect,
     * whatever the window ratio is.
     */
    public void setPortraitMode() {
        if (previewSize != null) {
            previewSize.applyStatusBarHeight(AppUtils.getStatusBarHeight(this));
            previewSize.setHeight(DisplayUtils.windowLong);
            previewSize.setWidth(previewSize.getHeight() * ScreenDimensions.WIDE_HEIGHT / ScreenDimensions.WIDE_WIDTH);
            previewSize.setRotation((DisplayUtils.windowShort - previewSize.getWidth()) / 2);
            if(mainLayout != null){
                mainLayout.onResize(previewSize.getHeight(),previewSize.getWidth());
            }
            previewSize.setScale((float) previewSize.getHeight() / ScreenDimensions.WIDE_WIDTH);
            if (true) {
                Log.d("bmw", "setPortraitmode S->");
                Log.d("bmw", "Constants.WINDOW_HEIGHT: " + DisplayUtils.windowShort);
                Log.d("bmw", "Constants.WINDOW_WIDTH: " + DisplayUtils.windowLong + " LiveCam.Codec_Width: " + ScreenDimensions.WIDE_WIDTH + " LiveCam.Codec_Height: " + ScreenDimensions.WIDE_HEIGHT);
                Log.d("bmw", "windowInfo.getPreviewWidth(): " + previewSize.getHeight());
                Log.d("bmw", "windowInfo.getPreviewHeight(): " + previewSize.getWidth());
                Log.d("bmw", "setPortraitmode <-E");
            }
        }
    }

    /**
     * Always applies the fill-the-short-side sizing from the first branch of applyPreviewAspect,
     * whatever the window ratio is.
     */
    public void setLandscapeMode() {
        if (previewSize != null) {
            previewSize.applyStatusBarHeight(AppUtils.getStatusBarHeight(this));
            previewSize.setWidth(DisplayUtils.windowShort);
            previewSize.setHeight(previewSize.getWidth() * ScreenDimensions.WIDE_WIDTH / ScreenDimensions.WIDE_HEIGHT);
            previewSize.setRotation((DisplayUtils.windowLong - previewSize.getHeight()) / 2);
            if(mainLayout != null){
                mainLayout.onResize(previewSize.getHeight(),previewSize.getWidth());
            }
            previewSize.setScale((float) previewSize.getHeight() / ScreenDimensions.WIDE_WIDTH);
            if (true) {
                Log.d("bmw", "setLandscapemode S->");
                Log.d("bmw", "Constants.WINDOW_HEIGHT: " + DisplayUtils.windowShort);
                Log.d("bmw", "Constants.WINDOW_WIDTH: " + DisplayUtils.windowLong + " LiveCam.Codec_Width: " + ScreenDimensions.WIDE_WIDTH + " LiveCam.Codec_Height: " + ScreenDimensions.WIDE_HEIGHT);
                Log.d("bmw", "windowInfo.getPreviewWidth(): " + previewSize.getHeight());
                Log.d("bmw", "windowInfo.getPreviewHeight(): " + previewSize.getWidth());
                Log.d("bmw", "setLandscapemode <-E");
            }
        }
    }
}
