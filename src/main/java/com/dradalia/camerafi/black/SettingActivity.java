/*
 * Builds a settings screen in which each row shows a stored preference and opens a single-choice
 * dialog to change it. Most rows follow one cycle. An init method writes the stored value into the
 * row label and a selection index field. A tap reloads that index from settings and opens a dialog
 * whose clicks only move the field. OK then calls a save method that writes the field back through
 * settings and relabels the row. The "from" extra decides which rows stay visible, and with value
 * 1 it also supplies a ResultReceiver for reporting changes back. Banner ads are attached or
 * removed from ad and license flags on create and on resume.
 */
package com.dradalia.camerafi.black;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.dradalia.camerafi.black.screen.ScreenCaptureService;
import com.dradalia.camerafi.black.shop.ItemInfoActivity;
import com.dradalia.camerafi.black.shop.ShopActivity;
import com.dradalia.camerafi.CameraLog;

import java.io.File;
import java.text.DecimalFormat;

import unnamed.AppSettings2;
import unnamed.AppFlags;
import unnamed.AppUtils;
import unnamed.BillingManager;
import unnamed.RecordingUtils;
import unnamed.DebugLog;
import unnamed.DisplayUtils;
import unnamed.FeedbackHelper;
import unnamed.MoreSettingsLauncher;
import unnamed.PurchaseDialog;
import unnamed.ShakeDetector;
import unnamed.ShopItemState;
import unnamed.StoragePaths;
import unnamed.VLiveComp;
import unnamed.VaultMoPubView;
import unnamed.VersionInfo;

/**
 * Implements PurchaseDialog.PurchaseListener so purchase outcomes can change the screen. A
 * cancelled purchase re-runs the More Settings visibility check and shows the screen-broadcast row
 * again. A confirmed purchase changes nothing here.
 */
public class SettingActivity extends BaseActivity implements PurchaseDialog.PurchaseListener {

    TextView statisticsTitleText;
    TextView csvListText;
    LinearLayout statisticsLayout;
    TextView systemInfoText;
    TextView feedbackText;
    TextView purchaseText;
    TextView aboutText;

    LinearLayout rtmpUrlLayout;
    LinearLayout serverInfoLayout;
    TextView serverNameText;
    TextView placesText;
    TextView titleText;
    String pendingTitle;

    TextView privacyStatusText;

    TextView categoryText;
    TextView sensitivityValueText;

    TextView includeChatText;
    LinearLayout screenBroadcastLayout;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy. It is passed as
     * the Context to MoreSettingsLauncher, RecordingUtils and the screen-size helpers, so it is
     * null before onCreate and after onDestroy.
     */
    public static SettingActivity instance = null;
    Intent launchIntent;
    TextView resolutionText;
    TextView qualityText;
    TextView saveLocationText;
    TextView storageInfoText;
    TextView recordingTimeText;
    TextView storageCapacityText;
    TextView shockSensorText;
    Switch shockSensorSwitch;

    TextView audioRecordingText;

    Switch impactDetectionSwitch;
    LinearLayout cameraFocusLayout;
    TextView cameraFocusText;
    TextView cameraRotationText;
    TextView usbCameraRotationText;
    TextView screenOrientationText, backgroundPreviewText, floatingButtonText;
    LinearLayout checkbox360Layout;
    CheckBox enable360Checkbox;
    TextView vehicleTypeText;
    TextView speedUnitText;
    LinearLayout rtmpUrlLine;
    LinearLayout moreSettingsLine;

    /**
     * Resolution labels in dialog order, indices 0 to 4. When opened with "from" 1 on a display
     * that is not 4:3, onCreate swaps res480Label for a 360p label, and saveResolution then stores
     * "360p" for index 0.
     */
    String res480Label = "480p (SD 16:9)";
    String res720Label = "720p (HD 16:9)";
    String res1080Label = "1080p (Full HD 16:9)";
    String res1440Label = "1440p (Quad HD 16:9)";
    String res2160Label = "2160p (Ultra HD 16:9)";

    /**
     * These English defaults are replaced with localized strings by initVehicleType,
     * initAutofocus, initOrientation, initCameraRotation and initBackgroundPreview. The matching
     * dialogs and relabelling code read these fields, so the init calls must run first.
     */
    String carLabel = "Car";
    String bicycleLabel = "Bicycle";
    String onLabel = "on";
    String manualLabel = "manual";

    String landscapeLabel = "landscape";
    String portraitLabel = "portrait";

    /**
     * The four rotation labels are shared by the camera and USB camera rows. They are localized
     * only in initCameraRotation, so initUsbRotation and saveOrientation depend on it having run.
     */
    String defaultLabel = "default";
    String rotation90Label = "degrees_90";
    String rotation180Label = "degrees_180";
    String rotation270Label = "degrees_270";

    String speedLabel = "Speed";
    String cameraLabel = "Camera";
    String chatOptionLabels[] = new String[2];

    TextView moreSettingsText;



    private ResultReceiver resultReceiver;

    private StoragePaths storageHelper;

    /**
     * Value of the "from" extra, 0 when the extra is absent. Value 1 turns on the result receiver,
     * the 360p label swap and the broadcast-only row hiding.
     */
    int fromSource;

    /**
     * Stays empty if the package lookup in onCreate fails. It feeds the about dialog text and the
     * feedback mail subject.
     */
    String appVersion = "";

    /**
     * Each index field holds a row's choice in dialog order. Dialog clicks overwrite it at once
     * and the save method reads it on OK, so Cancel leaves the stored setting untouched. After
     * Cancel the field may still hold the abandoned choice; most rows reload it from settings on
     * the next tap.
     */
    int resolutionIndex = 0;
    int videoQualityIndex;
    int streamModeIndex = 2;
    int encodingLevelIndex = 0;
    int saveLocationIndex = 0;

    int vehicleTypeIndex = 0;

    int speedUnitIndex = 0;

    int recordingTimeIndex = 0;
    int storageIndex = 0;
    /**
     * Starts at 1000, the lowest slider value. showShockSensitivityDialog overwrites it with the stored
     * value each time the dialog opens.
     */
    int shockSensitivity = 1000;
    int audioIndex = 0;
    /**
     * Holds the raw stored focus value, with 0 meaning on and 1 meaning manual, and is saved
     * without conversion.
     */
    int autofocusIndex = 0;

    /**
     * Dialog positions 0 to 3 stand for the stored rotation codes 0, 1, 8 and 9. The USB field
     * below uses the same scheme.
     */
    int cameraRotationIndex = 0;
    int usbRotationIndex = 0;

    int orientationIndex = 0;
    int previewIndex = 0;

    int floatingButtonIndex = 0;

    int privacyIndex = 0;

    int spareIndex = 0;

    int categoryIndex;

    BillingManager billingManager = BillingManager.getInstance();

    private String[] recordingTimeItems;
    private String[] storageCapacityItems;
    private String[] qualityItems;
    private String[] audioItems;
    ShopItemState shopState = new ShopItemState();

    private VaultMoPubView bannerView;
    /**
     * Holds the last dialog shown by the save-location, vehicle, speed unit, recording time,
     * storage capacity and audio rows. Only the save-location click handler uses it, to dismiss
     * its own dialog. It is assigned from show() before any click can arrive.
     */
    private AlertDialog currentDialog;
    private RelativeLayout bannerLayout;
    String pendingTag;

    public boolean isActive = true;

    EditText rtmpUrlInput;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        keepScreenOn();
        setupActionBar(getString(R.string.SETTINGS));
        instance = this;
        Intent intent = getIntent();
        // Missing extras read as 0, which leaves all rows set up for the preview path.
        fromSource = intent.getIntExtra("from", 0);
        if (fromSource == 1) {
            // The receiver is read only for source 1, so it stays null otherwise.
            // sendFloatingButtonMessage checks the same source value before using it.
            resultReceiver = intent.getParcelableExtra("KEY_RECEIVER");
            // On wide displays opened from source 1, index 0 is labelled and later saved as 360p
            // instead of 480p.
            if (DisplayUtils.isFourThreeAspect == false) {
                res480Label = "360p (SD 16:9)";
            }
        }

        serverInfoLayout = (LinearLayout) findViewById(R.id.server_info_layout);

        cameraFocusLayout = (LinearLayout) findViewById(R.id.TextviewCameraFocus_layout);
        checkbox360Layout = (LinearLayout) findViewById(R.id.CheckBox360_layout);
        screenBroadcastLayout = (LinearLayout) findViewById(R.id.TextviewScreenBroadcast_layout);


        floatingButtonText = (TextView) findViewById(R.id.TextViewFloatingActionButton);

        titleText = (TextView) findViewById(R.id.TextViewTitle);
        privacyStatusText = (TextView) findViewById(R.id.TextViewPrivacyStatus);

        categoryText = (TextView) findViewById(R.id.TextViewCategory);
        includeChatText = (TextView) findViewById(R.id.textViewIncludeChat);
        resolutionText = (TextView) findViewById(R.id.TextViewResolution);
        qualityText = (TextView) findViewById(R.id.TextViewQuality);
        saveLocationText = (TextView) findViewById(R.id.TextViewSaveLocation);
        storageInfoText = (TextView) findViewById(R.id.TextViewSaveLocation2);
        vehicleTypeText = (TextView) findViewById(R.id.TextViewVehicleType);
        speedUnitText = (TextView) findViewById(R.id.TextViewSpeedUnit);
        recordingTimeText = (TextView) findViewById(R.id.TextViewVideoRecordingTime);
        storageCapacityText = (TextView) findViewById(R.id.TextViewMaximumStorageCapacity);
        shockSensorText = (TextView) findViewById(R.id.TextViewShockSensorSensitivity);
        shockSensorSwitch = (Switch) findViewById(R.id.SwitchShockSensorSensitivityValueShow);

        audioRecordingText = (TextView) findViewById(R.id.TextViewAudioRecording);

        impactDetectionSwitch = (Switch) findViewById(R.id.SwitchImpactDetectionRecording);
        backgroundPreviewText = (TextView) findViewById(R.id.TextViewBackgroundPreview);

        cameraFocusText = (TextView) findViewById(R.id.TextViewCameraFocus);
        cameraRotationText = (TextView) findViewById(R.id.TextViewCameraRotation);
        usbCameraRotationText = (TextView) findViewById(R.id.TextViewUSBCameraRotation);
        screenOrientationText = (TextView) findViewById(R.id.TextViewScreenOrientation);

        // More Settings...
        moreSettingsLine = (LinearLayout) findViewById(R.id.TextViewMoreSettingsLine);
        moreSettingsText = (TextView) findViewById(R.id.TextViewMoreSettings);
        // Opens the extra settings with the static instance and the source value.
        // updateMoreSettings decides whether this row can be seen at all.
        moreSettingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreSettingsLauncher.launch(instance, fromSource);
            }
        });

        rtmpUrlLayout = (LinearLayout) findViewById(R.id.EditTextRtmpUrl_layout);
        rtmpUrlInput = (EditText) findViewById(R.id.EditTextRtmpUrl);
        rtmpUrlLine = (LinearLayout) findViewById(R.id.LinearLayoutRtmpUrl_line);

        statisticsTitleText = (TextView) findViewById(R.id.textView_statistics_title);
        csvListText = (TextView) findViewById(R.id.textView_csv_list);
        statisticsLayout = (LinearLayout) findViewById(R.id.lLayout_guide_of_statistics_and_information);
        statisticsLayout.setVisibility(View.GONE);
        statisticsTitleText.setVisibility(View.GONE);
        csvListText.setVisibility(View.GONE);
        systemInfoText = (TextView) findViewById(R.id.textView_system_information);
        feedbackText = (TextView) findViewById(R.id.textViewFeedback);
        purchaseText = (TextView) findViewById(R.id.textViewPurchase);
        aboutText = (TextView) findViewById(R.id.textViewAbout);
        enable360Checkbox = (CheckBox) findViewById(R.id.CheckBox360);
        // The checkbox starts from the stored VBR flag. Its state is written back only when the
        // back key is handled in onKeyDown.
        enable360Checkbox.setChecked(settings.getVbrFlag());

        // While isGoogleNoAuth is true the box cannot be toggled, but its current state is still
        // saved on back.
        if (settings.isGoogleNoAuth()) {
            enable360Checkbox.setEnabled(false);
        }

        // The three server branches differ as follows. Google keeps the 360 row and hides the RTMP
        // input. Facebook hides both. Any other server hides the server info block and prefills
        // the RTMP input from storage, and hides that input row and its divider while
        // AppFlags.isPreviewing is set.
        if (settings.isGoogleServer()) {
            hideRtmpFields();
            rtmpUrlLayout.setVisibility(View.GONE);
            checkbox360Layout.setVisibility(View.VISIBLE);
        } else if (settings.isFacebookServer()) {
            hideRtmpFields();
            checkbox360Layout.setVisibility(View.GONE);
            rtmpUrlLayout.setVisibility(View.GONE);
        } else {
            checkbox360Layout.setVisibility(View.GONE);
            serverInfoLayout.setVisibility(View.GONE);
            rtmpUrlInput.setText(settings.getRtmpUrl());
            if (AppFlags.isPreviewing) {
                rtmpUrlLayout.setVisibility(View.GONE);
                rtmpUrlLine.setVisibility(View.GONE);
            }
        }
        serverNameText = (TextView) findViewById(R.id.TextViewServerName);
        // Must be created before initSaveLocation. That call reaches buildStorageInfo, whose
        // internal-storage fallback asks storageHelper for the save path.
        storageHelper = new StoragePaths(this);
        // Order matters here. initCameraRotation localizes the rotation labels that
        // initUsbRotation reuses. initQuality with a custom level calls saveQuality, which needs
        // moreSettingsLine, storageInfoText and storageHelper already in place.
        initVehicleType();
        initSpeedUnit();
        initOrientation();
        initBackgroundPreview();
        onStatusChanged();
        onServerChanged();
        initCategory();
        onRotationChanged();
        initResolution();
        initQuality();
        initSaveLocation();
        initRecordingTime();
        initStorageCapacity();
        initShockSensitivity();
        initShockSensor();
        initAudio();
        initImpactDetection();
        initAutofocus();
        initCameraRotation();
        initUsbRotation();
        initFloatingButton();

        initSystemInfo();
        initFeedback();
        initPurchase();
        initAbout();
        launchIntent = getIntent();
        try {
            // Reads versionName for the about dialog and the feedback subject. A missing package
            // is logged, and appVersion keeps its empty default.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));

        }

        LinearLayout includeChatLayout = (LinearLayout) findViewById(R.id.linearLayoutIncludeChat);

        // The include-chat row is hidden for every source.
        includeChatLayout.setVisibility(View.GONE);
        // Source 0 hides screen broadcast. Source 1 hides focus and 360 and keeps screen broadcast
        // only with a pro license or subscription. Any other source value leaves these rows as
        // laid out.
        if (fromSource == 0/*from PreviewActivity*/) {
            screenBroadcastLayout.setVisibility(View.GONE);
        } else if (fromSource == 1/*from BroadcastActivity*/) {

            includeChatLayout.setVisibility(View.GONE);
            cameraFocusLayout.setVisibility(View.GONE);
            checkbox360Layout.setVisibility(View.GONE);
            if (AppSettings2.hasProLicense || AppSettings2.hasProSubscription) {
            } else {
                screenBroadcastLayout.setVisibility(View.GONE);
            }
        }

        bannerLayout = (RelativeLayout) findViewById(R.id.rLayout_Banner);
        // loadBanner attaches the banner unconditionally. refreshBanner then removes it again when
        // ads are off or removed, so both calls are needed in this order.
        loadBanner();
        refreshBanner();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CameraLog.traceStart(CameraLog.getMethodName());
        CameraLog.log(CameraLog.getMethodName(), "keyCode:" + keyCode);
        // Only the first back press (repeat count 0) saves and closes. Held-key repeats and other
        // keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Authenticated Google or Facebook sessions store the title text. Other servers store
            // the RTMP URL field, even when its row is hidden; Google and Facebook never fill it.
            if (settings.isGoogleAuthenticated()) {
                settings.setTitle(titleText.getText().toString());
            } else if (settings.isFacebookAuthenticated()) {
                settings.setTitle(titleText.getText().toString());
            } else if (!settings.isGoogleServer() && !settings.isFacebookServer()) {
                settings.saveRtmpUrl(rtmpUrlInput.getText().toString());
            }

            // The 360 checkbox state is copied to the VBR flag on every handled back press.
            if (enable360Checkbox.isChecked()) {
                settings.setVbrFlag(true);
            } else {
                settings.setVbrFlag(false);
            }
            // The banner is handed back before finish so it is not left attached to the closing
            // layout.
            hideAd();
            finish();
            return true;
        }

        // Reached only for keys this method does not handle, since the back branch returns early.
        CameraLog.traceEnd(CameraLog.getMethodName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both calls read license, ads and encoding-level flags, so running them on each resume
        // reflects changes made while another screen was in front, such as the shop.
        updateMoreSettings();
        refreshBanner();
        if (AppSettings2.hasProLicense || AppSettings2.hasProSubscription) {
            if (ScreenCaptureService.instance != null) {
                // For pro users with a running screen-capture service, the overlay is paused
                // through a runnable posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /*for screen-capture*/
                        ScreenCaptureService.instance.pauseOverlay();
                    }
                });
            }
        }
    }

    private void updateMoreSettings() {
        // The row shows only when both hold: a pro license or subscription, and encoding level
        // "encoding_level_custom". For example, a subscriber on "encoding_level_high" sees it
        // hidden, while one on custom sees it.
        if ((!AppSettings2.hasProLicense && !AppSettings2.hasProSubscription) || !settings.getEncodingLevel().equals("encoding_level_custom")) {
            moreSettingsLine.setVisibility(View.GONE);
            moreSettingsText.setVisibility(View.GONE);
        } else {
            moreSettingsLine.setVisibility(View.VISIBLE);
            moreSettingsText.setVisibility(View.VISIBLE);
        }
    }

    private void applyTitle(String title) {
        settings.setTitle(title);
        titleText.setText(title);
        pendingTitle = title;
    }

    private void applyPrivacyStatus(String value) {
        settings.setPrivacyStatus(value);
        if (value == "public") {
            privacyStatusText.setText(AppFlags.privacyPublicText);
            privacyIndex = 0;
        } else if (value == "unlisted") {
            privacyStatusText.setText(AppFlags.privacyUnlistedText);
            privacyIndex = 1;
        } else if (value == "myfriends") {
            privacyStatusText.setText(AppFlags.privacyFriendsText);
            privacyIndex = 1;
        } else if (value == "private") {
            privacyStatusText.setText(AppFlags.privacyPrivateText);
            privacyIndex = 2;
        }
    }

    private void onServerChanged() {
    }

    private void initCategory() {
        refreshCategory();
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
    }

    private void refreshCategory() {
    }

    private void showCategoryDialog() {
    }

    private void applyStreamMode(int index) {
        settings.setBroadcastMode(index);
        refreshCategory();
    }

    private void applyChatOption(int index) {
        settings.setIncludeChat(index);
        includeChatText.setText(chatOptionLabels[index]);
    }

    private void onSaveChanged() {
    }

    private void onRotationChanged() {
    }


    public void onStatusChanged() {
    }

    private void onFocusChanged() {
    }

    private void hideRtmpFields() {
    }

    private void onStreamStopped() {
    }

    private void resetPreview() {
    }

    private void setPendingTag(String calledMethodName, String outerMethodName) {
        pendingTag = calledMethodName;
    }

    /**
     * Shown after the SD card is chosen as save location. It cannot be cancelled, so it closes
     * only through OK.
     */
    private void showUninstallWarning() {
        final String message = getString(R.string.uninstall_warning);
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Returns text like "<h><hour> <m><minute> <Available> (<GB>GB / <path>)", estimating
     * recording time from free space at the codec bitrate. The estimate is seconds = free GB ×
     * 1024³ × 8 / bits per second. For example, 10.0 GB at 8,000,000 bps gives 10,737 s, shown as
     * 2 hours 58 minutes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String buildStorageInfo() {
        final long nowMs = System.currentTimeMillis();
        // Free space is measured again at most once per second.
        if (cachedFreeGb < 0 || nowMs > lastStatsTime + 1000) {
            long freeMb = 0;
            // A save location matching neither value leaves freeMb at 0, so the cache becomes 0 GB
            // and the label keeps its previous path, which is null before any match.
            if (settings.getSaveLocation().equals("save_location_int")) {
                freeMb = getInternalFreeMb();
            } else if (settings.getSaveLocation().equals("save_location_ext")) {
                freeMb = getExternalFreeMb();
            }
            // A failed internal measurement returns -1. It neither overwrites the cache nor
            // advances the timestamp, so the next call tries again.
            if (freeMb >= 0) {
                cachedFreeGb = freeMb / 1024.0f;
                lastStatsTime = nowMs;
            }
        }

        if (settings.getSaveLocation().equals("save_location_int")) {
            storageLabel = StoragePaths.getInternalPath();
        } else if (settings.getSaveLocation().equals("save_location_ext")) {
            storageLabel = StoragePaths.getExternalPath();
        }

        int bitsPerSecond = VLiveComp.getVideoCodecBitrate();
        // Float arithmetic, truncated to whole seconds. Minutes below are the remainder after
        // whole hours, and seconds are dropped from the text.
        long availableSeconds = (long) (cachedFreeGb * 1024.0f * 1024.0f * 1024.0f * 8.0f / bitsPerSecond);

        final int h = (int) (availableSeconds / 3600);
        final int m = (int) ((availableSeconds % 3600) / 60);

        String output = h + getString(R.string.hour)
                + " " + m + getString(R.string.minute)
                + " " + getString(R.string.Available);
        // An empty string is returned until at least one measurement has succeeded. The
        // hour/minute text built above is discarded in that case.
        if (cachedFreeGb >= 0) {
            return output + " (" + gbFormat.format(cachedFreeGb) + "GB / " + storageLabel + ")";
        }
        return "";
    }

    /**
     * Free space in MiB is available blocks × block size / 1,048,576, with the long cast applied
     * before multiplying. For example, 2,000,000 blocks of 4096 bytes gives 7812 MB.
     */
    private long getInternalFreeMb() {
        try {
            StatFs stat = new StatFs(StoragePaths.getInternalDir().getAbsolutePath());
            return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
        } catch (IllegalArgumentException e) {
            try {
                String secondaryPath = storageHelper.getSavePath();
                if (!secondaryPath.startsWith("/")) {
                    File f = StoragePaths.getInternalDir();
                    StatFs stat = new StatFs(f.getAbsolutePath());
                    return (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return -1;
    }

    /**
     * Picks the first entry under /storage that Environment.isExternalStorageRemovable reports as
     * removable. That File overload needs API 21, hence the annotation. Entries that throw are
     * logged and skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private long getExternalFreeMb() {
        String volumePath = "";
        File storage = new File("/storage");
        if (storage.exists()) {
            for (File subdir : storage.listFiles()) {
                if (subdir.exists()) {
                    try {
                        boolean removable = Environment.isExternalStorageRemovable(subdir);
                        if (removable) {
                            volumePath = subdir.getAbsolutePath();
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("TAG", e.toString());
                    }
                }
            }
        }

        // With no removable volume, or when it has vanished, 0 is returned, not -1, so
        // buildStorageInfo caches and shows 0 GB.
        if (!volumePath.isEmpty()) {
            File volume = new File(volumePath);
            if (volume.exists()) {
                StatFs stat = new StatFs(volume.getPath());
                long availableBytes;
                // From API 18 the long getters are used. Older releases fall back to the int
                // getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                } else {
                    availableBytes = stat.getAvailableBlocks() * stat.getBlockSize();
                }
                return availableBytes / (1024 * 1024);
            }
        }
        return 0;
    }

    /**
     * Cache for buildStorageInfo. gbFormat prints one decimal with a leading zero, e.g. 0.5 or
     * 12.3. cachedFreeGb of -1 means nothing has been measured yet. lastStatsTime is the time of
     * the last successful measurement in ms.
     */
    private DecimalFormat gbFormat = new DecimalFormat("#0.0");
    private float cachedFreeGb = -1f;
    private long lastStatsTime = 0;
    private String storageLabel = null;

    @Override
    public void onPurchaseCancelled() {
        updateMoreSettings();
        // After a cancelled purchase the screen-broadcast row is shown again regardless of the
        // source that opened the screen.
        screenBroadcastLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPurchaseConfirmed() {
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(DebugLog.currentMethodName(), "SettingActivity");
        // Clears the static reference set in onCreate, and hands the shared banner back.
        instance = null;
        // Detaches the banner so the shared view can later be added to another layout.
        hideAd();
        super.onDestroy();
    }

    public void hideAd() {
        hideBannerAd();
    }

    private void initFloatingButton() {
        // Stored codes are 0 logo, 1 transparency, 2 none and 3 user profile. Any other code
        // leaves the label from the layout.
        if (settings.getFloatingActionButton() == 0) {
            floatingButtonText.setText(getString(R.string.Dashcam9_Logo));
        } else if (settings.getFloatingActionButton() == 3) {
            floatingButtonText.setText(getString(R.string.User_Profile));
        } else if (settings.getFloatingActionButton() == 1) {
            floatingButtonText.setText(getString(R.string.Transparency));
        } else if (settings.getFloatingActionButton() == 2) {
            floatingButtonText.setText(getString(R.string.None));
        }

        floatingButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloatingButtonDialog();
            }
        });
    }

    private void showFloatingButtonDialog() {
        // Preselects the stored code, which is also the list position because the list order
        // matches the codes.
        this.floatingButtonIndex = settings.getFloatingActionButton();
        String[] items;
        if (isGoogleServerSelected() || isFacebookServerSelected()) {
            // List order equals the stored codes, so the tapped position is saved as is. The user
            // profile item (code 3) is offered only when isGoogleServerSelected or isFacebookServerSelected
            // returns true.
            items = new String[]{getString(R.string.Dashcam9_Logo), getString(R.string.Transparency), getString(R.string.None), getString(R.string.User_Profile)};
        } else {
            items = new String[]{getString(R.string.Dashcam9_Logo), getString(R.string.Transparency), getString(R.string.None)};
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.floating_action_button))
                .setSingleChoiceItems(items, floatingButtonIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which > 0) {
                            if (!isGoogleServerSelected() && !isFacebookServerSelected()) {
                                floatingButtonIndex = which;
                            }
                        }
                        // The tapped position becomes the code to save on OK. Cancel discards it,
                        // though the field keeps it until the next open reloads it.
                        floatingButtonIndex = which;
                    }
                })

                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFloatingButton();
                    }
                })

                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveFloatingButton() {
        // The value is written first and read back to pick the label. The broadcast screen is then
        // told to refresh its button.
        settings.setFloatingActionButton(floatingButtonIndex);
        if (settings.getFloatingActionButton() == 0) {
            floatingButtonText.setText(getString(R.string.Dashcam9_Logo));
        } else if (settings.getFloatingActionButton() == 1) {
            floatingButtonText.setText(getString(R.string.Transparency));
        } else if (settings.getFloatingActionButton() == 2) {
            floatingButtonText.setText(getString(R.string.None));
        } else if (settings.getFloatingActionButton() == 3) {
            floatingButtonText.setText(getString(R.string.User_Profile));
        }

        sendFloatingButtonMessage();
    }

    private void sendFloatingButtonMessage() {
        // Only source 1 has a receiver from the KEY_RECEIVER extra. It gets RESULT_OK with
        // KEY_MESSAGE "setScreenFloatingActionButton", and other sources send nothing.
        if (fromSource == 1/*from BroadcastActivity*/) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_MESSAGE", "setScreenFloatingActionButton");
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }

    /**
     * The banner is added only when it has no parent, since adding a view that already has one
     * throws on Android. Auto-refresh is turned on when it is attached.
     */
    public void loadBanner() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        createBannerView();
        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (bannerView != null) {
            if (bannerView.getParent() == null) {
                bannerLayout.addView(bannerView);
                bannerView.setAutorefreshEnabled(true);
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Takes the banner from MainActivity's ad manager and tags its placement. Any exception,
     * including a null banner failing on setPlacement, is printed, and bannerView may then stay
     * null, which the callers check.
     */
    public void createBannerView() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        try {
            bannerView = MainActivity.getAdManager(this).getBannerView();
            bannerView.setPlacement("SettingActivity");
            DebugLog.debug(DebugLog.currentMethodName(), "getBannerName:%s", bannerView == null ? "vaultMoPubView is null" : bannerView.getBannerName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    void refreshBanner() {
        // The banner is hidden if any of these holds: the ads flag is set, ads are removed, or
        // banner ads are disabled. Otherwise the layout is shown, and the banner is created if
        // needed and attached if unparented.
        if (AppUtils.isAdsFlagSet() || AppSettings2.adsRemoved ||  ! AppFlags.bannerAdsEnabled) {
            hideBanner();
        } else {
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                if (bannerView == null) {
                    createBannerView();
                }
                if (bannerView != null) {
                    if (bannerView.getParent() == null) {
                        bannerLayout.addView(bannerView);
                        bannerView.setAutorefreshEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Removes the banner, marks it unloaded and stops auto-refresh. With refreshBannerOnHide set
     * and the ads flag clear, a refresh is forced so the banner has new content when shown again.
     */
    private void hideBanner() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
            if (bannerView != null) {
                bannerLayout.removeView(bannerView);
                bannerView.setBannerLoaded(false);
                bannerView.setAutorefreshEnabled(false);
                if (AppFlags.refreshBannerOnHide) {
                    if (AppUtils.isAdsFlagSet() == false) {
                        bannerView.forceRefresh();
                    }
                }
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    public void hideBannerAd() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        hideBanner();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void initResolution() {
        String savedRes = settings.getResolution();
        // "360p" and "480p" share index 0 because the same dialog entry stands for either. An
        // unknown stored value leaves the index at 0 and the layout text.
        if (savedRes.equals("360p") || savedRes.equals("480p")) {
            resolutionIndex = 0;
            resolutionText.setText(res480Label);
        } else if (savedRes.equals("720p")) {
            resolutionIndex = 1;
            resolutionText.setText(res720Label);
        } else if (savedRes.equals("1080p")) {
            resolutionIndex = 2;
            resolutionText.setText(res1080Label);
        } else if (savedRes.equals("1440p")) {
            resolutionIndex = 3;
            resolutionText.setText(res1440Label);
        } else if (savedRes.equals("2160p")) {
            resolutionIndex = 4;
            resolutionText.setText(res2160Label);
        }

        resolutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is rebuilt from storage on each tap, so a choice abandoned with Cancel
                // is not preselected.
                if (settings.getResolution().equals("360p") || settings.getResolution().equals("480p")) {
                    resolutionIndex = 0;
                } else if (settings.getResolution().equals("720p")) {
                    resolutionIndex = 1;
                } else if (settings.getResolution().equals("1080p")) {
                    resolutionIndex = 2;
                } else if (settings.getResolution().equals("1440p")) {
                    resolutionIndex = 3;
                } else if (settings.getResolution().equals("2160p")) {
                    resolutionIndex = 4;
                }
                showResolutionDialog();
            }
        });
    }

    private void showResolutionDialog() {
        String[] items;
        // High resolutions need a pro feature and are not offered for Facebook.
        if ((AppSettings2.hasProLicense || AppSettings2.hasProSubscription) && !settings.isFacebookServer()) {
            items = new String[]{res480Label, res720Label, res1080Label, res1440Label, res2160Label};
        } else {
            items = new String[]{res480Label, res720Label};
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.resolution))
                .setSingleChoiceItems(items, resolutionIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps only move the index; nothing is stored until OK.
                        resolutionIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveResolution();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveResolution() {
        if (resolutionIndex == 0) {
            // Index 0 saves "360p" only for source 1 on a display that is not 4:3, matching the
            // label swap in onCreate; otherwise it saves "480p".
            if (fromSource == 1 && !DisplayUtils.isFourThreeAspect) {
                settings.setResolution("360p");
            } else {
                settings.setResolution("480p");
            }
            resolutionText.setText(res480Label);
        } else if (resolutionIndex == 1) {
            settings.setResolution("720p");
            resolutionText.setText(res720Label);
        } else if (resolutionIndex == 2) {
            settings.setResolution("1080p");
            resolutionText.setText(res1080Label);
        } else if (resolutionIndex == 3) {
            settings.setResolution("1440p");
            resolutionText.setText(res1440Label);
        } else if (resolutionIndex == 4) {
            settings.setResolution("2160p");
            resolutionText.setText(res2160Label);
        }
        // The storage estimate is rebuilt after every resolution save.
        storageInfoText.setText(buildStorageInfo());
    }

    private void initQuality() {
        if (settings.getEncodingLevel().equals("encoding_level_high")) {
            qualityText.setText(AppFlags.encodingLevelHighText);
        } else if (settings.getEncodingLevel().equals("encoding_level_medium")) {
            qualityText.setText(AppFlags.encodingLevelMediumText);
        } else if (settings.getEncodingLevel().equals("encoding_level_low")) {
            qualityText.setText(AppFlags.encodingLevelLowText);
        } else if (settings.getEncodingLevel().equals("encoding_level_custom")) {
            // A stored custom level goes through saveQuality with index 3. That rewrites the same
            // level, sets the custom label and updates More Settings and the storage text.
            encodingLevelIndex = 3;
            saveQuality();
        }

        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQualityDialog();
            }
        });
    }

    private void initSaveLocation() {
        if (settings.getSaveLocation().equals("save_location_int")) {
            saveLocationText.setText(AppFlags.internalStorageText);
            storageInfoText.setText(buildStorageInfo());
        } else if (settings.getSaveLocation().equals("save_location_ext")) {
            saveLocationText.setText(AppFlags.sdCardText);
            storageInfoText.setText(buildStorageInfo());
        }

        saveLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveLocationDialog();
            }
        });
    }

    private void showQualityDialog() {
        // Preselects the stored level: low 0, medium 1, high 2, custom 3.
        if (settings.getEncodingLevel().equals("encoding_level_low")) {
            encodingLevelIndex = 0;
        } else if (settings.getEncodingLevel().equals("encoding_level_medium")) {
            encodingLevelIndex = 1;
        } else if (settings.getEncodingLevel().equals("encoding_level_high")) {
            encodingLevelIndex = 2;
        } else if (settings.getEncodingLevel().equals("encoding_level_custom")) {
            encodingLevelIndex = 3;
        }
        String[] items;
        // High is listed only when AppUtils.isAdsFlagSet returns true. Custom has no entry here,
        // so it can only remain from storage or be left by choosing another level.
        if (AppUtils.isAdsFlagSet()) {
            items = new String[]{
                    AppFlags.encodingLevelLowText,
                    AppFlags.encodingLevelMediumText,
                    AppFlags.encodingLevelHighText
            };
        } else {
            items = new String[]{
                    AppFlags.encodingLevelLowText,
                    AppFlags.encodingLevelMediumText
            };
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quality))
                .setSingleChoiceItems(items, encodingLevelIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        encodingLevelIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveQuality();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void showSaveLocationDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (settings.getSaveLocation().equals("save_location_int")) {
            saveLocationIndex = 0;
        } else if (settings.getSaveLocation().equals("save_location_ext")) {
            saveLocationIndex = 1;
        }
        String[] items = new String[]{
                AppFlags.internalStorageText,
                AppFlags.sdCardText
        };
        // A non-empty storage root from RecordingUtils counts as an SD card being present. This is
        // checked once, when the dialog opens.
        final boolean isIncludeSDCard = (!RecordingUtils.getStorageRoot(instance, true).equals(""));
        DebugLog.debug(DebugLog.currentMethodName(), "isIncludeSDCard:%s", isIncludeSDCard);
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.save_location))
                .setSingleChoiceItems(items, saveLocationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.debug(DebugLog.currentMethodName(), "isIncludeSDCard:%s, which:%d", isIncludeSDCard, which);
                        // Picking the SD card with no card present resets the choice to internal,
                        // shows a toast and closes the dialog without saving.
                        if (!isIncludeSDCard && which == 1) {
                            saveLocationIndex = 0;
                            Toast.makeText(getApplicationContext(), getString(R.string.not_inserted_sdcard), Toast.LENGTH_SHORT).show();
                            currentDialog.dismiss();
                        } else {
                            saveLocationIndex = which;
                        }
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DebugLog.debug(DebugLog.currentMethodName(), "isIncludeSDCard:%s, mSaveLocationPosition:%d", isIncludeSDCard, saveLocationIndex);
                        // Repeats the check for the case where the dialog opened with the SD card
                        // preselected, because it was stored earlier, and OK was pressed without
                        // tapping. Internal storage is then saved instead.
                        if (!isIncludeSDCard && saveLocationIndex == 1) {
                            saveLocationIndex = 0;
                            Toast.makeText(getApplicationContext(), getString(R.string.not_inserted_sdcard), Toast.LENGTH_SHORT).show();
                        }
                        saveSaveLocation();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveQuality() {
        // Dialog positions map to levels in the order low, medium, high, custom, which is the
        // reverse of the if chain in initQuality.
        if (encodingLevelIndex == 0) {
            settings.setEncodingLevel("encoding_level_low");
            qualityText.setText(AppFlags.encodingLevelLowText);
        } else if (encodingLevelIndex == 1) {
            settings.setEncodingLevel("encoding_level_medium");
            qualityText.setText(AppFlags.encodingLevelMediumText);
        } else if (encodingLevelIndex == 2) {
            settings.setEncodingLevel("encoding_level_high");
            qualityText.setText(AppFlags.encodingLevelHighText);
        } else if (encodingLevelIndex == 3) {
            settings.setEncodingLevel("encoding_level_custom");
            qualityText.setText(AppFlags.encodingLevelCustomText);
        }
        // More Settings visibility depends on the level being custom, so it is checked again after
        // each save. The storage estimate is also rebuilt.
        updateMoreSettings();
        storageInfoText.setText(buildStorageInfo());
    }

    private void saveSaveLocation() {
        if (saveLocationIndex == 0) {
            settings.setSaveLocation("save_location_int");
            saveLocationText.setText(AppFlags.internalStorageText);
            storageInfoText.setText(buildStorageInfo());
        } else if (saveLocationIndex == 1) {
            // Choosing the SD card also shows the non-cancellable uninstall warning. Indices other
            // than 0 and 1 change nothing.
            settings.setSaveLocation("save_location_ext");
            saveLocationText.setText(AppFlags.sdCardText);
            storageInfoText.setText(buildStorageInfo());
            showUninstallWarning();
        }
    }

    private void initAutofocus() {
        onLabel = getString(R.string.on);
        manualLabel = getString(R.string.manual);
        // The stored focus value is used directly as the dialog index, 0 on and 1 manual.
        autofocusIndex = settings.getCameraFocus();
        if (autofocusIndex == 0) {
            cameraFocusText.setText(onLabel);
        } else if (autofocusIndex == 1) {
            cameraFocusText.setText(manualLabel);
        }

        cameraFocusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autofocusIndex = settings.getCameraFocus();
                showAutofocusDialog();
            }
        });
    }

    private void showAutofocusDialog() {
        String[] items = new String[]{onLabel, manualLabel};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.camera_autofocus_settings))
                .setSingleChoiceItems(items, autofocusIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autofocusIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAutofocus();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveAutofocus() {
        settings.setCameraFocus(autofocusIndex);
        if (autofocusIndex == 0) {
            cameraFocusText.setText(onLabel);
        } else if (autofocusIndex == 1) {
            cameraFocusText.setText(manualLabel);
        }
    }

    private void initCameraRotation() {
        // Stored codes 0, 1, 8 and 9 map to the indices 0 to 3. Any other code, such as -1,
        // follows the screen orientation: landscape shows default (index 0) and portrait shows 90°
        // (index 1). This display fallback does not change the stored code.
        defaultLabel = getString(R.string.Default);
        rotation90Label = getString(R.string.degrees_90);
        rotation180Label = getString(R.string.degrees_180);
        rotation270Label = getString(R.string.degrees_270);
        if (settings.getCameraRotation() == 0) {
            cameraRotationText.setText(defaultLabel);
            cameraRotationIndex = 0;
        } else if (settings.getCameraRotation() == 1) {
            cameraRotationText.setText(rotation90Label);
            cameraRotationIndex = 1;
        } else if (settings.getCameraRotation() == 8) {
            cameraRotationText.setText(rotation180Label);
            cameraRotationIndex = 2;
        } else if (settings.getCameraRotation() == 9) {
            cameraRotationText.setText(rotation270Label);
            cameraRotationIndex = 3;
        } else {
            if (settings.getScreenOrientation() == 0) {
                cameraRotationText.setText(defaultLabel);
                cameraRotationIndex = 0;
            } else if (settings.getScreenOrientation() == 1) {
                cameraRotationText.setText(rotation90Label);
                cameraRotationIndex = 1;
            }
        }

        cameraRotationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and index are refreshed from storage before the dialog opens, so an
                // earlier cancelled choice is not preselected.
                refreshCameraRotation();
                showCameraRotationDialog();
            }
        });
    }

    private void refreshCameraRotation() {
        if (settings.getCameraRotation() == 0) {
            cameraRotationText.setText(defaultLabel);
            cameraRotationIndex = 0;
        } else if (settings.getCameraRotation() == 1) {
            cameraRotationText.setText(rotation90Label);
            cameraRotationIndex = 1;
        } else if (settings.getCameraRotation() == 8) {
            cameraRotationText.setText(rotation180Label);
            cameraRotationIndex = 2;
        } else if (settings.getCameraRotation() == 9) {
            cameraRotationText.setText(rotation270Label);
            cameraRotationIndex = 3;
        } else {
            if (settings.getScreenOrientation() == 0) {
                cameraRotationText.setText(defaultLabel);
                cameraRotationIndex = 0;
            } else if (settings.getScreenOrientation() == 1) {
                cameraRotationText.setText(rotation90Label);
                cameraRotationIndex = 1;
            }
        }
    }

    private void showCameraRotationDialog() {
        String[] items = new String[]{defaultLabel, rotation90Label, rotation180Label, rotation270Label};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Camera_rotation))
                .setSingleChoiceItems(items, cameraRotationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraRotationIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCameraRotation();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveCameraRotation() {
        // Indices 0 to 3 are stored as codes 0, 1, 8 and 9; for example, index 2 stores 8. Any
        // other index stores -1, which the display then maps back from the screen orientation.
        if (cameraRotationIndex == 0) {
            settings.setCameraRotation(0);
        } else if (cameraRotationIndex == 1) {
            settings.setCameraRotation(1);
        } else if (cameraRotationIndex == 2) {
            settings.setCameraRotation(8);
        } else if (cameraRotationIndex == 3) {
            settings.setCameraRotation(9);
        } else {
            settings.setCameraRotation(-1);
        }
        refreshCameraRotation();
    }

    private void initUsbRotation() {
        // Uses the same code scheme as the camera row and the labels localized in
        // initCameraRotation, so it must run after that method.
        if (settings.getUsbCameraRotation() == 0) {
            usbCameraRotationText.setText(defaultLabel);
            usbRotationIndex = 0;
        } else if (settings.getUsbCameraRotation() == 1) {
            usbCameraRotationText.setText(rotation90Label);
            usbRotationIndex = 1;
        } else if (settings.getUsbCameraRotation() == 8) {
            usbCameraRotationText.setText(rotation180Label);
            usbRotationIndex = 2;
        } else if (settings.getUsbCameraRotation() == 9) {
            usbCameraRotationText.setText(rotation270Label);
            usbRotationIndex = 3;
        } else {
            if (settings.getScreenOrientation() == 0) {
                usbCameraRotationText.setText(defaultLabel);
                usbRotationIndex = 0;
            } else if (settings.getScreenOrientation() == 1) {
                usbCameraRotationText.setText(rotation90Label);
                usbRotationIndex = 1;
            }
        }

        usbCameraRotationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshUsbRotation();
                showUsbRotationDialog();
            }
        });
    }

    private void refreshUsbRotation() {
        if (settings.getUsbCameraRotation() == 0) {
            usbCameraRotationText.setText(defaultLabel);
            usbRotationIndex = 0;
        } else if (settings.getUsbCameraRotation() == 1) {
            usbCameraRotationText.setText(rotation90Label);
            usbRotationIndex = 1;
        } else if (settings.getUsbCameraRotation() == 8) {
            usbCameraRotationText.setText(rotation180Label);
            usbRotationIndex = 2;
        } else if (settings.getUsbCameraRotation() == 9) {
            usbCameraRotationText.setText(rotation270Label);
            usbRotationIndex = 3;
        } else {
            if (settings.getScreenOrientation() == 0) {
                usbCameraRotationText.setText(defaultLabel);
                usbRotationIndex = 0;
            } else if (settings.getScreenOrientation() == 1) {
                usbCameraRotationText.setText(rotation90Label);
                usbRotationIndex = 1;
            }
        }
    }

    private void showUsbRotationDialog() {
        String[] items = new String[]{defaultLabel, rotation90Label, rotation180Label, rotation270Label};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.USB_Camera_rotation))
                .setSingleChoiceItems(items, usbRotationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usbRotationIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveUsbRotation();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveUsbRotation() {
        if (usbRotationIndex == 0) {
            settings.setUsbCameraRotation(0);
        } else if (usbRotationIndex == 1) {
            settings.setUsbCameraRotation(1);
        } else if (usbRotationIndex == 2) {
            settings.setUsbCameraRotation(8);
        } else if (usbRotationIndex == 3) {
            settings.setUsbCameraRotation(9);
        } else {
            settings.setUsbCameraRotation(-1);
        }
        refreshUsbRotation();
    }

    private void initOrientation() {
        landscapeLabel = getString(R.string.Landscape);
        portraitLabel = getString(R.string.Portrait);
        if (settings.getScreenOrientation() == 0) {
            screenOrientationText.setText(landscapeLabel);
        } else if (settings.getScreenOrientation() == 1) {
            screenOrientationText.setText(portraitLabel);
        }

        screenOrientationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationIndex = settings.getScreenOrientation();
                showOrientationDialog();
            }
        });
    }

    private void showOrientationDialog() {
        String[] items = new String[]{landscapeLabel, portraitLabel};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Screen_orientation))
                .setSingleChoiceItems(items, orientationIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orientationIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveOrientation();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveOrientation() {
        // The chosen position is stored as the orientation code, 0 landscape and 1 portrait.
        settings.setScreenOrientation(orientationIndex);
        // Rotations left at -1 follow the screen orientation.
        if (settings.getScreenOrientation() == 0) {
            screenOrientationText.setText(landscapeLabel);
            if (settings.getCameraRotation() == -1) {
                cameraRotationText.setText(defaultLabel);
                cameraRotationIndex = 0;
            }
            if (settings.getUsbCameraRotation() == -1) {
                usbCameraRotationText.setText(defaultLabel);
                usbRotationIndex = 0;
            }
        } else if (settings.getScreenOrientation() == 1) {
            screenOrientationText.setText(portraitLabel);
            if (settings.getCameraRotation() == -1) {
                cameraRotationText.setText(rotation90Label);
                cameraRotationIndex = 1;
            }
            if (settings.getUsbCameraRotation() == -1) {
                usbCameraRotationText.setText(rotation90Label);
                usbRotationIndex = 1;
            }
        }
    }

    private void initVehicleType() {
        carLabel = getString(R.string.Car);
        bicycleLabel = getString(R.string.Bicycle);
        // Vehicle codes are 0 car and 1 bicycle. The dialog preselects from storage, and the
        // chosen position is saved as the code.
        if (settings.getVehicleType() == 0) {
            vehicleTypeText.setText(carLabel);
        } else if (settings.getVehicleType() == 1) {
            vehicleTypeText.setText(bicycleLabel);
        }

        vehicleTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehicleDialog();
            }
        });
    }

    private void showVehicleDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (settings.getVehicleType() == 0) {
            vehicleTypeIndex = 0;
        } else if (settings.getVehicleType() == 1) {
            vehicleTypeIndex = 1;
        }
        String[] items = new String[]{carLabel, bicycleLabel};
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Vehicle_Type))
                .setSingleChoiceItems(items, vehicleTypeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        vehicleTypeIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveVehicleType();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveVehicleType() {
        settings.setVehicleType(vehicleTypeIndex);
        if (settings.getVehicleType() == 0) {
            vehicleTypeText.setText(carLabel);
        } else if (settings.getVehicleType() == 1) {
            vehicleTypeText.setText(bicycleLabel);
        }
    }

    private void initSpeedUnit() {
        // Units are stored as the strings "speed_unit_kph" and "speed_unit_mph", at positions 0
        // and 1 in the dialog.
        if (settings.getSpeedUnit().equals("speed_unit_kph")) {
            speedUnitText.setText(AppFlags.speedUnitKphText);
        } else if (settings.getSpeedUnit().equals("speed_unit_mph")) {
            speedUnitText.setText(AppFlags.speedUnitMphText);
        }

        speedUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedUnitDialog();
            }
        });
    }

    private void showSpeedUnitDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (settings.getSpeedUnit().equals("speed_unit_kph")) {
            speedUnitIndex = 0;
        } else if (settings.getSpeedUnit().equals("speed_unit_mph")) {
            speedUnitIndex = 1;
        }
        String[] items = new String[]{AppFlags.speedUnitKphText, AppFlags.speedUnitMphText};
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.speed_unit))
                .setSingleChoiceItems(items, speedUnitIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        speedUnitIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSpeedUnit();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveSpeedUnit() {
        if (speedUnitIndex == 0) {
            settings.setSpeedUnit("speed_unit_kph");
            speedUnitText.setText(AppFlags.speedUnitKphText);
        } else if (speedUnitIndex == 1) {
            settings.setSpeedUnit("speed_unit_mph");
            speedUnitText.setText(AppFlags.speedUnitMphText);
        }
    }

    private void initRecordingTime() {
        // Labels for recording times stored in minutes, in dialog order: 1, 3, 5, 10, 20, 30, 60,
        // 120 and 180.
        recordingTimeItems = new String[]{
                "1" + getString(R.string.minute),
                "3" + getString(R.string.minute),
                "5" + getString(R.string.minute),
                "10" + getString(R.string.minute),
                "20" + getString(R.string.minute),
                "30" + getString(R.string.minute),
                "1" + getString(R.string.hour),
                "2" + getString(R.string.hour),
                "3" + getString(R.string.hour)
        };
        refreshRecordingTime();

        recordingTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRecordingTime();
                showRecordingTimeDialog();
            }
        });
    }

    private void refreshRecordingTime() {
        // Matches the stored minutes to a label and index. An unlisted value leaves both as they
        // were.
        if (settings.getVideoRecordingTime() == 1) {
            recordingTimeText.setText(recordingTimeItems[0]);
            recordingTimeIndex = 0;
        } else if (settings.getVideoRecordingTime() == 3) {
            recordingTimeText.setText(recordingTimeItems[1]);
            recordingTimeIndex = 1;
        } else if (settings.getVideoRecordingTime() == 5) {
            recordingTimeText.setText(recordingTimeItems[2]);
            recordingTimeIndex = 2;
        } else if (settings.getVideoRecordingTime() == 10) {
            recordingTimeText.setText(recordingTimeItems[3]);
            recordingTimeIndex = 3;
        } else if (settings.getVideoRecordingTime() == 20) {
            recordingTimeText.setText(recordingTimeItems[4]);
            recordingTimeIndex = 4;
        } else if (settings.getVideoRecordingTime() == 30) {
            recordingTimeText.setText(recordingTimeItems[5]);
            recordingTimeIndex = 5;
        } else if (settings.getVideoRecordingTime() == 60) {
            recordingTimeText.setText(recordingTimeItems[6]);
            recordingTimeIndex = 6;
        } else if (settings.getVideoRecordingTime() == 120) {
            recordingTimeText.setText(recordingTimeItems[7]);
            recordingTimeIndex = 7;
        } else if (settings.getVideoRecordingTime() == 180) {
            recordingTimeText.setText(recordingTimeItems[8]);
            recordingTimeIndex = 8;
        }
    }

    private void showRecordingTimeDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Video_recording_time))
                .setSingleChoiceItems(recordingTimeItems, recordingTimeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordingTimeIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves and then relabels from storage, so the row text follows the stored
                        // value.
                        saveRecordingTime();
                        refreshRecordingTime();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveRecordingTime() {
        // Maps a position to minutes; for example, position 6 stores 60, shown as 1 hour. An index
        // outside 0 to 8 stores nothing.
        switch (recordingTimeIndex) {
            case 0:
                settings.setVideoRecordingTime(1);
                break;
            case 1:
                settings.setVideoRecordingTime(3);
                break;
            case 2:
                settings.setVideoRecordingTime(5);
                break;
            case 3:
                settings.setVideoRecordingTime(10);
                break;
            case 4:
                settings.setVideoRecordingTime(20);
                break;
            case 5:
                settings.setVideoRecordingTime(30);
                break;
            case 6:
                settings.setVideoRecordingTime(60);
                break;
            case 7:
                settings.setVideoRecordingTime(120);
                break;
            case 8:
                settings.setVideoRecordingTime(180);
                break;
        }
    }

    private void initStorageCapacity() {
        // Labels for capacities stored in MB, with 1 GB counted as 1024 MB. For example, the "3"
        // GB entry is stored as 3072.
        storageCapacityItems = new String[]{
                "100" + getString(R.string.Mb),
                "300" + getString(R.string.Mb),
                "500" + getString(R.string.Mb),
                "1" + getString(R.string.Gb),
                "3" + getString(R.string.Gb),
                "5" + getString(R.string.Gb),
                "10" + getString(R.string.Gb),
                "20" + getString(R.string.Gb),
                "30" + getString(R.string.Gb),
                "40" + getString(R.string.Gb),
                "50" + getString(R.string.Gb)
        };

        refreshStorageCapacity();

        storageCapacityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStorageCapacity();
                showStorageCapacityDialog();
            }
        });
    }

    private void refreshStorageCapacity() {
        // Maps stored MB to a label and index. Values other than the eleven listed ones leave both
        // unchanged.
        if (settings.getMaximumStorageCapacity() == 100) {
            storageCapacityText.setText(storageCapacityItems[0]);
            storageIndex = 0;
        } else if (settings.getMaximumStorageCapacity() == 300) {
            storageCapacityText.setText(storageCapacityItems[1]);
            storageIndex = 1;
        } else if (settings.getMaximumStorageCapacity() == 500) {
            storageCapacityText.setText(storageCapacityItems[2]);
            storageIndex = 2;
        } else if (settings.getMaximumStorageCapacity() == 1024) {
            storageCapacityText.setText(storageCapacityItems[3]);
            storageIndex = 3;
        } else if (settings.getMaximumStorageCapacity() == 3072) {
            storageCapacityText.setText(storageCapacityItems[4]);
            storageIndex = 4;
        } else if (settings.getMaximumStorageCapacity() == 5120) {
            storageCapacityText.setText(storageCapacityItems[5]);
            storageIndex = 5;
        } else if (settings.getMaximumStorageCapacity() == 10240) {
            storageCapacityText.setText(storageCapacityItems[6]);
            storageIndex = 6;
        } else if (settings.getMaximumStorageCapacity() == 20480) {
            storageCapacityText.setText(storageCapacityItems[7]);
            storageIndex = 7;
        } else if (settings.getMaximumStorageCapacity() == 30720) {
            storageCapacityText.setText(storageCapacityItems[8]);
            storageIndex = 8;
        } else if (settings.getMaximumStorageCapacity() == 40960) {
            storageCapacityText.setText(storageCapacityItems[9]);
            storageIndex = 9;
        } else if (settings.getMaximumStorageCapacity() == 51200) {
            storageCapacityText.setText(storageCapacityItems[10]);
            storageIndex = 10;
        }
    }

    private void showStorageCapacityDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Maximum_storage_capacity))
                .setSingleChoiceItems(storageCapacityItems, storageIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storageIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveStorageCapacity();
                        refreshStorageCapacity();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveStorageCapacity() {
        // Positions are stored as longs in MB. For example, position 6 stores 10240 (10 GB).
        switch (storageIndex) {
            case 0:
                settings.setMaximumStorageCapacity(100L);
                break;
            case 1:
                settings.setMaximumStorageCapacity(300L);
                break;
            case 2:
                settings.setMaximumStorageCapacity(500L);
                break;
            case 3:
                settings.setMaximumStorageCapacity(1024L);
                break;
            case 4:
                settings.setMaximumStorageCapacity(3072L);
                break;
            case 5:
                settings.setMaximumStorageCapacity(5120L);
                break;
            case 6:
                settings.setMaximumStorageCapacity(10240L);
                break;
            case 7:
                settings.setMaximumStorageCapacity(20480L);
                break;
            case 8:
                settings.setMaximumStorageCapacity(30720L);
                break;
            case 9:
                settings.setMaximumStorageCapacity(40960L);
                break;
            case 10:
                settings.setMaximumStorageCapacity(51200L);
                break;
        }
    }

    private void initAudio() {
        audioItems = new String[]{
                getString(R.string.enable),
                getString(R.string.disable)
        };
        refreshAudio();

        audioRecordingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAudio();
                showAudioDialog();
            }
        });
    }

    private void refreshAudio() {
        // Code 0 shows enable and code 1 shows disable, and the dialog position is saved unchanged
        // as the code.
        if (settings.getAudioRecording() == 0) {
            audioRecordingText.setText(audioItems[0]);
            audioIndex = 0;
        } else if (settings.getAudioRecording() == 1) {
            audioRecordingText.setText(audioItems[1]);
            audioIndex = 1;
        }
    }

    private void showAudioDialog() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        currentDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Audio_recording))
                .setSingleChoiceItems(audioItems, audioIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        audioIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAudio();
                        refreshAudio();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void saveAudio() {
        settings.setAudioRecording(audioIndex);
    }

    private void initShockSensitivity() {
        qualityItems = new String[]{
                getString(R.string.High),
                getString(R.string.Normal),
                getString(R.string.Low)
        };
        // The row shows the raw stored sensitivity number.
        refreshShockSensitivityText();

        shockSensorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShockSensitivityDialog();
            }
        });
    }

    private void refreshShockSensitivityText() {
        shockSensorText.setText("" + settings.getShockSensorSensitivity());
    }

    public void showShockSensitivityDialog() {
        // A Holo-themed dialog with a seek bar layout. Its min and max labels read 1000 and 5000.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(themedContext);

        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_bitrate_seekbar, (ViewGroup) findViewById(R.id.layout_dialog));
        alertDialog.setView(layout);

        TextView txtMin = (TextView) layout.findViewById(R.id.textViewBitrateMin);
        txtMin.setText("1000");
        sensitivityValueText = (TextView) layout.findViewById(R.id.textViewBitrateValue);
        TextView txtMax = (TextView) layout.findViewById(R.id.textViewBitrateMax);
        txtMax.setText("5000");
        SeekBar sensitivitySeekBar = (SeekBar) layout.findViewById(R.id.seekBarBitrateControl);

        // Progress 0..40 maps to 1000..5000 in steps of 100.
        sensitivitySeekBar.setMax(40);
        // Stored values are floored to a step of 100. For example, 2500 gives progress 15, and
        // 2550 also gives 15.
        sensitivitySeekBar.setProgress(settings.getShockSensorSensitivity() / 100 - 10);
        setSensitivityValueText(settings.getShockSensorSensitivity());
        // Starts from the stored value, so OK without dragging saves the same value again.
        shockSensitivity = settings.getShockSensorSensitivity();

        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag. The value to save is taken when the touch ends,
                // e.g. progress 22 gives (22 + 10) × 100 = 3200.
                setSensitivityValueText((progress + 10) * 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shockSensitivity = (seekBar.getProgress() + 10) * 100;
            }
        });

        // There is no cancel button. Closing the dialog any other way saves nothing.
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveShockSensitivity();
                refreshShockSensitivityText();
            }
        });

        alertDialog.create();
        alertDialog.show();
    }

    /**
     * The slider value is stored as the shock sensor sensitivity. After that, the shake detector is
     * set from the stored shock sensor sensitivity.
     */
    private void saveShockSensitivity() {
        settings.setShockSensorSensitivity(shockSensitivity);
        ShakeDetector.setShakeThreshold(settings.getShockSensorSensitivity());
    }

    private void setSensitivityValueText(int value) {
        // The label field exists only after the dialog has been built once, so calls made earlier
        // are ignored.
        if (sensitivityValueText != null) {
            sensitivityValueText.setText("" + value);
        }
    }

    private void initShockSensor() {
        // The stored state is applied before the listener is attached, so setting it up does not
        // write it back.
        shockSensorSwitch.setChecked(settings.isShockSensorValueShown());
        shockSensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setShockSensorValueShown(isChecked);
            }
        });
    }

    private void initImpactDetection() {
        // Same order as the shock sensor switch. Switching off also stops the codec through
        // VLiveComp.
        impactDetectionSwitch.setChecked(settings.isImpactDetectionRecording());
        impactDetectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setImpactDetectionRecording(isChecked);
                if(isChecked == false) {
                    VLiveComp.stopCodec(false);
                }
            }
        });
    }

    private void initBackgroundPreview() {
        speedLabel = getString(R.string.Speed);
        cameraLabel = getString(R.string.camera);
        // Code 0 shows the speed label and code 1 the camera label. The dialog position is saved
        // as the code.
        if (settings.getBackgroundPreview() == 0) {
            backgroundPreviewText.setText(speedLabel);
        } else if (settings.getBackgroundPreview() == 1) {
            backgroundPreviewText.setText(cameraLabel);
        }

        backgroundPreviewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewIndex = settings.getBackgroundPreview();
                showBackgroundPreviewDialog();
            }
        });
    }

    private void showBackgroundPreviewDialog() {
        String[] items = new String[]{speedLabel, cameraLabel};
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Background_preview))
                .setSingleChoiceItems(items, previewIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        previewIndex = which;
                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveBackgroundPreview();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    private void saveBackgroundPreview() {
        settings.setBackgroundPreview(previewIndex);
        if (settings.getBackgroundPreview() == 0) {
            backgroundPreviewText.setText(speedLabel);
        } else if (settings.getBackgroundPreview() == 1) {
            backgroundPreviewText.setText(cameraLabel);
        }
    }

    // --- Statistics and Info Methods ---

    private void initCsvList() {
        csvListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initAbout() {
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text combines the app version, the library version string, two fixed contact
                // lines and the license notice.
                String info = "";
                String licenses = VersionInfo.getInstance().getLicenseNotice();
                String libVersion = VersionInfo.getInstance().getVersionString();
                info = String.format("apk version : %s\nlib version : %s\n\n%s\n%s\n\n%s",
                        appVersion, libVersion,
                        "Homepage : www.app-home.example",
                        "Contact US : support@app-vendor.example",
                        licenses
                );

                // The dialog window is resized to 90% of the screen in each direction; for
                // example, 1080×2340 becomes 972×2106. Exceptions while showing or resizing are
                // printed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle(SettingActivity.this.getResources().getString(R.string.about))
                            .setMessage(info)
                            .setIcon(R.drawable.ic_launcher)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                            .getWindow().setLayout((int) (getScreenWidth(instance) * 0.9), (int) (getScreenHeight(instance) * 0.9));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the default display width in pixels; the height helper below reads the same size.
     */
    private int getScreenWidth(Activity activity) {
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    private int getScreenHeight(Activity activity) {
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }


    // --- Purchase Methods ---

    private void initPurchase() {
        purchaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
    }

    // --- Feedback Methods ---

    private void initFeedback() {
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });
    }

    private void initSystemInfo() {
        systemInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemInformation();
            }
        });
    }

    private void showFeedbackDialog() {
        CameraLog.traceStart(CameraLog.getMethodName());
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int n) {
                // Suggest and bug report share the mail path. Rate opens a store page.
                switch(n) {
                    case DialogInterface.BUTTON_POSITIVE: // SUGGEST A FEATURE
                    case DialogInterface.BUTTON_NEUTRAL: // REPORT A BUG
                        // The subject reads "[<kind>][<app name> v<appVersion>]", where kind is
                        // the bug or the feature label depending on the button.
                        final String subject = String.format("[%s][%s v%s]",
                                n == DialogInterface.BUTTON_NEUTRAL ? getResources().getString(R.string.report_a_bug) : getResources().getString(R.string.suggest_a_feature),
                                getResources().getString(R.string.app_name),
                                appVersion);
                        // Only bug reports carry device details, built from the connected camera
                        // info. Feature suggestions send an empty body extra.
                        String extraText = n == DialogInterface.BUTTON_NEUTRAL ? FeedbackHelper.buildDeviceInfo(AppUtils.getConnectedCameraInfo(SettingActivity.this)) : "";
                        FeedbackHelper.sendFeedbackEmail(SettingActivity.this, subject, extraText);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: // RATE US
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // The store page opened depends on AppFlags.isPreviewing.
                        marketIntent.setData(Uri.parse(AppFlags.isPreviewing ? "market://details?id=com.dradalia.black" : "market://details?id=com.dradalia.camerafi.live"));
                        startActivity(marketIntent);
                        break;
                }
            }
        };

        new AlertDialog.Builder(SettingActivity.this).
                setIcon(R.drawable.ic_launcher).
                setTitle(R.string.feedback).
                setMessage(R.string.feedback_).
                setNegativeButton(R.string.rate_us, listener).
                setNeutralButton(R.string.report_a_bug, listener).
                setPositiveButton(R.string.suggest_a_feature, listener).
                show();
        CameraLog.traceEnd(CameraLog.getMethodName());
    }

    /**
     * Checks only the first element of each purchase-state array. Both log helpers trace the same
     * method name.
     */
    private void openShop() {
        CameraLog.traceStart(CameraLog.getMethodName());
        DebugLog.traceStart(CameraLog.getMethodName());
        // Owners of any shop item see the item info instead of the shop.
        if(ShopItemState.monthlyActive[0] || ShopItemState.annuallyActive[0] || ShopItemState.serialKeyActive[0]) {
            Intent intent = new Intent(this, ItemInfoActivity.class);
            startActivity(intent);
            DebugLog.traceEnd(CameraLog.getMethodName());
        } else {
            Intent intent = new Intent(this, ShopActivity.class);
            startActivity(intent);
            DebugLog.traceEnd(CameraLog.getMethodName());
        }
        CameraLog.traceEnd(CameraLog.getMethodName());
    }

    private void openSystemInformation() {
        CameraLog.traceStart(CameraLog.getMethodName());
        // Opens the system information screen with no extras.
        Intent intent = new Intent(this, SystemInformationActivity.class);
        startActivity(intent);
        CameraLog.traceEnd(CameraLog.getMethodName());
    }

}
