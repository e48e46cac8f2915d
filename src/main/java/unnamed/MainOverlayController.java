/*
 * Sets up and drives the floating overlay: a draggable FloatingButtonView window that shows the
 * camera through VLiveComp, plus a ScreenMenuView window whose clicks come back through
 * onMenuClick. Recording is started and stopped through ScreenCaptureService.instance, and
 * StreamManager reports the results through onRecordingStarted, onRecordingStopped and
 * onCodecStopped. These update the menu, the button icon, the recording timer and the storage cap.
 * setSettings must be called before setupOverlay, because setupOverlay and the recording callbacks
 * read settings.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.screen.ScreenCaptureService;

import java.io.File;
import java.util.ArrayList;

public class MainOverlayController implements ScreenMenuView.OnMenuClickListener, StreamEventListener {
    private Context context;
    private FloatingOverlayView overlayWindow;
    private FloatingButtonView floatingButton;
    private ScreenMenuView screenMenu;
    private AppFlags settings;
    private ToastHelper toastHelper;
    private DragTouchListener dragListener;
    /**
     * Used only to build the new recording path; storage trimming measures the folder named by
     * MainActivity.cameraFiBlackBoxName instead.
     */
    private String folderName = "CameraFiBlackBox";

    public MainOverlayController(Context context) {
        this.context = context;
    }

    // -------------------- Overlay setup/teardown --------------------
    public void setupOverlay(DragTouchListener.Callback callback) {
        // The button and menu are created only here, so every method that touches floatingButton
        // or screenMenu needs setupOverlay to have run first.
        floatingButton = new FloatingButtonView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.camera_surface_size);
        WindowManager.LayoutParams params = FloatingOverlayView.Builder.createLayoutParams(context, size, size);
        overlayWindow = new FloatingOverlayView.Builder(context).setView(floatingButton).setTouchable(true).setLayoutParams(params).setGravity(8).build();
        dragListener = new DragTouchListener(context, overlayWindow, true, callback);
        overlayWindow.setOnTouchListener(dragListener);

        overlayWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NOOP
            }

        });

        // Hands the button's TextureView to VLiveComp as the sub display, so the preview is drawn
        // inside the floating button.
        VLiveComp.setSubDisplay(floatingButton.getTextureView());
        screenMenu = new ScreenMenuView(context);
        screenMenu.setOverlayMenuOnClickListener(this);
        // The ad page path uses the app config category once IntroUpdater has loaded a config, and
        // the device language otherwise.
        if (IntroUpdater.appConfig != null) {
            screenMenu.setAdUrl(String.format("http://www.vendor.example/ad/live/%s/live_screen_menu_ad.html", IntroUpdater.appConfig.getCategory()));
        } else {
            screenMenu.setAdUrl(String.format("http://www.vendor.example/ad/live/%s/live_screen_menu_ad.html", AppUtils.getLanguage(context)));
        }
        StreamManager manager = StreamManager.getInstance();
        manager.setCallback(this);
        // Literal unit strings are compared here; any other value leaves the layout's default unit
        // text.
        if (settings.getSpeedUnit().equals("speed_unit_kph")) {
            floatingButton.setTextUnit("km/h");
        } else if (settings.getSpeedUnit().equals("speed_unit_mph")) {
            floatingButton.setTextUnit("mi/h");
        }
        // Orientation 0 rotates the preview a quarter turn and 1 scales it up; any other value
        // leaves it as laid out.
        if (settings.getScreenOrientation() == 0) {
            floatingButton.setRotationTextureView(90.0f);
        } else if (settings.getScreenOrientation() == 1) {
            floatingButton.scaleTextureView();
        }
        // The background preview setting sets the starting visibility and camera icon, which the
        // camera menu item then flips.
        if (settings.getBackgroundPreview() == 0) {
            floatingButton.getTextureView().setVisibility(View.INVISIBLE);
            screenMenu.setCameraOff();
        } else if (settings.getBackgroundPreview() == 1) {
            floatingButton.getTextureView().setVisibility(View.VISIBLE);
            screenMenu.setCameraOn();
        }
        toastHelper = new ToastHelper(context);

    }

    public void hideOverlay() {
        // floatingButton is used without a null check, while the window and the menu are checked.
        floatingButton.getTextureView().setVisibility(View.GONE);
        if (overlayWindow != null && overlayWindow.isShowing()) {
            overlayWindow.hide();
        }
        if (screenMenu != null) {
            screenMenu.removeFromWindow();
        }
    }

    // -------------------- Menu click handling --------------------
    @Override
    public void onMenuClick(View view) {
        // Every menu click arrives here through ScreenMenuView.onClick, including the ad web view,
        // whose id matches no case and is ignored.
        switch (view.getId()) {
            case R.id.menu_camera:
                // The camera icon's tag, not the preview's visibility, holds the current on/off
                // state.
                if (screenMenu.isCameraOn()) {
                    floatingButton.getTextureView().setVisibility(View.INVISIBLE);
                    screenMenu.setCameraOff();
                } else {
                    floatingButton.getTextureView().setVisibility(View.VISIBLE);
                    screenMenu.setCameraOn();
                }
                break;
            case R.id.menu_home:
                // Open the application
                Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (i != null) {
                    context.startActivity(i);
                }
                break;
            case R.id.screen_menu_close:
                if (isMenuShowing()) {
                    hideMenu();
                }
                break;
            case R.id.menu_start_stop:
                toggleRecording();
                break;
        }
    }

    /**
     * When true, the next onRecordingStopped exits the app and resets this to false.
     */
    public boolean stopPending = false;

    private String filePath = null;

    public void toggleRecording() {
        // The muxer state picks the direction: if it is running, recording stops; otherwise a new
        // file starts, provided the service exists and the encoder supports the wide resolution.
        if (VLiveComp.isMuxRunning()) {
            if (ScreenCaptureService.instance != null) {
                ScreenCaptureService.instance.stopRecording(false, "");
            }
        } else {
            if (ScreenCaptureService.instance != null && VideoEncoderNode.isResolutionSupported(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT)) {
                boolean isSD = ScreenCaptureService.instance.isSaveLocationExternal();
                String fileName = RecordingUtils.newFileName();
                String filePath = String.format("%s/%s/video/%s.mp4", RecordingUtils.getStorageRoot(context, isSD), folderName, fileName);
                DebugLog.debug(DebugLog.currentMethodName(), "filePath:%s", filePath);
                // Kept so that onCodecStopped can point the muxer at this same file when the
                // codec restarts.
                this.filePath = filePath;
                if (ScreenCaptureService.instance != null) {
                    ScreenCaptureService.instance.startRecording(filePath, fileName);
                }
            } else {
                // This branch is also reached when the service is missing, so that case shows the
                // same unsupported-resolution toast.
                String message = String.format("%s (%d X %d)", context.getString(R.string.The_device_does_not_support_resolution_of2), ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT);

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void refreshAdVisibility(boolean connected) {
        boolean adsFlag = AppUtils.isAdsFlagSet();
        screenMenu.updateAdVisibility(connected, adsFlag);
    }

    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void attachMenu() {
        // The banner and flags are set before addToWindow, because addToWindow places the banner
        // and reads both flags when it shows the ad container.
        VaultMoPubView adView = MainActivity.getAdManager(context).getBannerView();
        screenMenu.setVaultMoPubView(adView);
        screenMenu.setAdFlags(AppUtils.isAdsFlagSet(), VLiveComp.isMuxRunning());
        screenMenu.addToWindow(getWindowManager());
    }

    public boolean isMenuShowing() {
        return screenMenu.isAttached();
    }

    public void hideMenu() {
        screenMenu.removeFromWindow();
    }

    @Override
    public void onRecordingStarted() {
        Log.d("bmw", "Screen onStartStreamingTimeTimer");
        // ScreenCaptureService.instance is used without a null check, so the service must exist
        // whenever a start is reported.
        ScreenCaptureService.instance.startTimer();
        screenMenu.setStartStopBtn(true);
        floatingButton.setRecOnOff(true);
        // Old videos are trimmed at the start of each recording to leave room for one estimated
        // file.
        trimStorage(true);
        // Converts the minutes setting to milliseconds; for example, 3 gives 3 × 1000 × 60 =
        // 180,000.
        RecordingTimer.getInstance().start(settings.getVideoRecordingTime() * 1000 * 60);
        showToast(context.getString(com.kyleduo.switchbutton.R.string.recording_started));
    }

    @Override
    public void onRecordingStopped() {
        Log.d("bmw", "Screen onStopStreamingTimeTimer");
        ScreenCaptureService.instance.resetRecording();
        screenMenu.setStartStopBtn(false);
        floatingButton.setRecOnOff(false);
        // MainActivity.timeoutRestarted chooses between starting a new recording at once and
        // falling back to circular recording, which starts only when impact detection recording is
        // on.
        if (MainActivity.timeoutRestarted) {
            toggleRecording();
        } else {
            startCircularRecording();
        }
        RecordingTimer.getInstance().stop();
        showToast(context.getString(R.string.recording_stopped));
        if (stopPending) {
            ScreenCaptureService.instance.exitApp();
            stopPending = false;
        }
    }

    @Override
    public void onCodecStopped() {
        Log.d("bmw", "Screen onCodecStopped");
        // Restarts only when encoding is enabled and the codec has stopped; the muxer then gets
        // the last path from toggleRecording, which is null if no recording was started through
        // this object, and GPS recording resumes.
        if (VLiveComp.isEncodeEnabled()) {
            if (VLiveComp.isCodecStopped()) {
                VLiveComp.startCodecWithConfig(settings, false);
                VLiveComp.setMuxOutputPath(this.filePath);
                if (LocationSpeedController.gpsManager != null) {
                    LocationSpeedController.gpsManager.startRecording();
                }
            }
        }
    }

    public void onReady() {

    }

    @Override
    public void onRetry(String errorCode) {

    }

    public void resumeMenu() {
        screenMenu.showAdContainer();
    }

    public void startCircularRecording() {
        // Skipped while the muxer runs; ShakeDetector.lastShakeTime is reset to now just before
        // the codec starts with the circular flag.
        if (!VLiveComp.isMuxRunning()) {
            if (settings.isImpactDetectionRecording()) {
                Log.d("bmw", "startCircularCodec S->");
                ShakeDetector.lastShakeTime = System.currentTimeMillis();
                VLiveComp.startCodecWithConfig(settings, true);
                Log.d("bmw", "startCircularCodec <-E");
            }
        }
    }

    /**
     * With shouldDeleteFiles true, this makes room for one more file at the current bitrate. With
     * false, it deletes only when the folder alone already exceeds the cap, and it passes 0 as the
     * amount to free.
     */
    public void trimStorage(boolean shouldDeleteFiles) {
        // Sizes are compared in KiB: the stored maximum storage capacity (MB, 10240 by default,
        // that is 10 GiB) × 1024.
        boolean isSD = ScreenCaptureService.instance.isSaveLocationExternal();
        long maxStorageSize = settings.getMaximumStorageCapacity() * 1024;
        long folderSize = StoragePaths.getDirectorySize(String.format("%s/%s/video", RecordingUtils.getStorageRoot(context, isSD), MainActivity.cameraFiBlackBoxName));
        // Bitrate × 300 seconds / 8 gives the byte size of five minutes of video.
        long fileSize = VLiveComp.getVideoCodecBitrate() * 5 * 60 / 8;
        folderSize = folderSize / 1024;
        fileSize = fileSize / 1024;
        // The estimate is added and the overflow becomes deleteTarget. For example, 10,485,000 +
        // 292,968 against the default cap of 10,485,760 gives 292,208.
        if (shouldDeleteFiles) {
            long totalSize = folderSize + fileSize;
            if (totalSize > maxStorageSize) {
                long deleteTarget = totalSize - maxStorageSize;
                // The overflow in KiB is passed to listVideoPaths, and each path it returns is
                // deleted.
                ArrayList<String> deleteFileList = MediaListFiles.listVideoPaths(context, MainActivity.cameraFiBlackBoxName, isSD, deleteTarget);
                for (int index = 0; index < deleteFileList.size(); index++) {
                    File deleteFile = new File(deleteFileList.get(index));
                    deleteFile.delete();
                }
            }
        } else {
            if (folderSize > maxStorageSize) {
                ArrayList<String> deleteFileList = MediaListFiles.listVideoPaths(context, MainActivity.cameraFiBlackBoxName, isSD, 0L);
                for (int index = 0; index < deleteFileList.size(); index++) {
                    File deleteFile = new File(deleteFileList.get(index));
                    deleteFile.delete();
                }
            }
        }
    }

    public void setSettings(AppFlags settings) {
        this.settings = settings;
    }

    public void setTextSpeed(String speed) {
        floatingButton.setTextSpeed(speed);
    }

    public void setRotation(float rotation) {
        floatingButton.setRotationTextureView(rotation);
    }

    public void setRecordingTime(String recordingTime) {
        screenMenu.setRecordingTime(recordingTime);
    }

    public void showToast(String msg) {
        if (toastHelper != null) {
            // Does nothing until setupOverlay has created the helper.
            toastHelper.showText(toastHelper, msg, Toast.LENGTH_SHORT);
        }
    }

    /** The recording status icon of the floating button. */
    public void setStatusVisible(boolean visible) {
        floatingButton.setRecOnOff(visible);
    }

    public void setMenuVisibility(int visibility) {
        screenMenu.setVisibility(visibility);
    }
}
