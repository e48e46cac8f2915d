/*
 * Provides the overlay menu panel: it inflates a layout with close, home, camera and start/stop
 * buttons, a recording time text, an ad web view and a banner container. It forwards every click
 * to one OnMenuClickListener. addToWindow adds it to the window manager as a non-focusable overlay
 * at the top center and removeFromWindow takes it out, with the windowManager field doubling as
 * the attached flag. The banner view is placed in the container or taken out of it according to
 * the flags set by setAdFlags, and the camera icon's tag holds the on/off state that isCameraOn
 * reads.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.R;

public class ScreenMenuView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Non-null exactly while this view is in a window: addToWindow sets it and removeFromWindow
     * clears it.
     */
    private WindowManager windowManager;

    private VaultMoPubView adView;
    /**
     * If either this flag or recording is true, showAdContainer detaches the banner instead of
     * showing it.
     */
    private boolean adHidden;
    private boolean recording;

    // -------------------- Constants --------------------
    public static final String screenMenuUuid = "00000000-0000-0000-0000-000000000000";

    // -------------------- UI views --------------------
    private RelativeLayout topLayout;
    private RelativeLayout adContainer;
    private TextView recordingTimeText;
    private ImageView closeButton;
    private WebView adWebView;
    private TextView startStopText;
    private ImageView startStopIcon;
    private ImageView cameraIcon;
    private RelativeLayout homeButton;
    private RelativeLayout startStopButton;
    private RelativeLayout cameraButton;

    // -------------------- Listener --------------------
    private OnMenuClickListener menuClickListener;

    public ScreenMenuView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public ScreenMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }


    public ScreenMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    // -------------------- View setup --------------------
    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_screen_menu, this, true);
        topLayout = (RelativeLayout) findViewById(R.id.rLayout_screen_menu_top1);
        recordingTimeText = (TextView) findViewById(R.id.screen_menu_recording_time);

        closeButton = (ImageView) findViewById(R.id.screen_menu_close);
        closeButton.setOnClickListener(this);

        homeButton = (RelativeLayout) findViewById(R.id.menu_home);
        homeButton.setOnClickListener(this);

        cameraButton = (RelativeLayout) findViewById(R.id.menu_camera);
        cameraButton.setOnClickListener(this);


        startStopButton = (RelativeLayout) findViewById(R.id.menu_start_stop);
        startStopButton.setOnClickListener(this);
        startStopIcon = (ImageView) findViewById(R.id.img_menu_start_stop);
        startStopText = (TextView) findViewById(R.id.text_menu_start_stop);

        cameraIcon = (ImageView) findViewById(R.id.img_menu_camera);
        // The tag starts as camera on, so isCameraOn has a value before setCameraOn or
        // setCameraOff runs, whatever image the layout gives the icon.
        cameraIcon.setTag(R.drawable.screen_menu_camera_on);

        adWebView = (WebView) findViewById(R.id.wViewAd);
        adWebView.setOnClickListener(this);

        adContainer = (RelativeLayout) findViewById(R.id.rLayout_BannerMain);

        // Takes the start/stop state from the muxer at creation, before any setStartStopBtn call.
        updateStartStopButton();
    }

    // -------------------- Overlay add/remove --------------------
    public void addToWindow(WindowManager windowManager) {
        // A call made while the view is already attached does nothing, so the view is never added
        // twice.
        if (this.windowManager == null) {
            this.windowManager = windowManager;
            int width = context.getResources().getDimensionPixelSize(R.dimen.layout_overlay_menu_width);
            int height = context.getResources().getDimensionPixelSize(R.dimen.layout_overlay_menu_height);
            // API 26 and later require TYPE_APPLICATION_OVERLAY for overlay windows; older
            // releases use TYPE_PHONE.
            int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE keeps key input away from the menu, and FLAG_NOT_TOUCH_MODAL
            // sends touches outside it to the windows behind.
            WindowManager.LayoutParams params = new WindowManager
                    .LayoutParams(width, height, overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    , PixelFormat.TRANSLUCENT);
            // Overrides the TRANSLUCENT format passed to the constructor.
            params.format = PixelFormat.RGBA_8888;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The banner is placed before the view is added; showAdContainer then removes it again
            // when adHidden or recording is set.
            showAdView();
            showAdContainer();
            windowManager.addView(this, params);
        }
    }

    public void removeFromWindow() {
        // The banner is detached before the attached check, so this also runs when the view is not
        // in a window.
        detachAdOnDestroy();
        if (windowManager != null) {
            windowManager.removeView(this);
            windowManager = null;
        }
    }

    // -------------------- Menu click handling --------------------
    public void setOverlayMenuOnClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(view);
        }
    }

    /**
     * When connected is true, the ad is gone if adsFlag is true and shown if false. When
     * connected is false, the ad is always gone.
     */
    public void updateAdVisibility(boolean connected, boolean adsFlag) {
        if (connected) {
            adWebView.setVisibility(adsFlag ? GONE : VISIBLE);
        } else {
            adWebView.setVisibility(GONE);
        }
    }

    public boolean isAttached() {
        return windowManager != null;
    }

    // -------------------- Ad --------------------

    public void setAdUrl(String adUrl) {
        // An empty URL loads a fixed default page instead, and a null URL throws
        // NullPointerException.
        if (!adUrl.equals("")) {
            adWebView.loadUrl(adUrl);
        } else {
            adWebView.loadUrl("http://www.vendor.example");
        }
    }

    public void hideAdWebView() {
        adWebView.setVisibility(GONE);
    }

    public void showAdView() {
        DebugLog.debug(DebugLog.currentMethodName(), "OverlayMenuLayout");
        logAdName();
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        if (adView != null) {
            // The parent check keeps addView from being called on a banner that already has a
            // parent, which would throw IllegalStateException.
            if (adView.getParent() == null) {
                adContainer.addView(adView);
                adView.setAutorefreshEnabled(true);
            }
        }
    }

    void showAdContainer() {
        // If either flag is set, the container is hidden and the banner removed with autorefresh
        // off; otherwise the container is shown and the banner re-added if it has no parent.
        if (adHidden || recording) {
            detachAdView();
        } else {
            if (adContainer != null) {
                adContainer.setVisibility(VISIBLE);
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                if (adView == null) {
                    logAdName();
                }
                if (adView != null) {
                    if (adView.getParent() == null) {
                        adContainer.addView(adView);
                        adView.setAutorefreshEnabled(true);
                    }
                }
            }
        }
    }

    private void logAdName() {
        DebugLog.debug(DebugLog.currentMethodName(), "OverlayMenuLayout");

        if (adView != null) {
            DebugLog.debug(DebugLog.currentMethodName(), "getBannerName:%s", adView.getBannerName());
        }
    }

    private void detachAdView() {
        DebugLog.debug(DebugLog.currentMethodName(), "OverlayMenuLayout");
        if (adContainer != null) {
            adContainer.setVisibility(GONE);
            if (adView != null) {
                adContainer.removeView(adView);
                adView.setBannerLoaded(false);
                adView.setAutorefreshEnabled(false);
                if (!adHidden) {
                    adView.forceRefresh();
                }
            }
        }
    }

    public void detachAdOnDestroy() {
        DebugLog.debug(DebugLog.currentMethodName(), "OverlayMenuLayout");
        detachAdView();
    }

    public void setVaultMoPubView(VaultMoPubView adView) {
        this.adView = adView;
    }

    public void setAdFlags(boolean adHidden, boolean recording) {
        this.adHidden = adHidden;
        this.recording = recording;
    }

    // -------------------- UI update helpers --------------------
    private void updateStartStopButton() {
        // Same result as setStartStopBtn(VLiveComp.isMuxRunning()).
        if (VLiveComp.isMuxRunning()) {
            startStopIcon.setImageResource(R.drawable.c_screen_menu_stop);
            startStopText.setText(context.getString(R.string.Stop_Rec));
        } else {
            startStopIcon.setImageResource(R.drawable.c_screen_menu_start);
            startStopText.setText(context.getString(R.string.Start_Rec));
            recordingTimeText.setText("00:00:00");
        }
    }

    public void setStartStopBtn(boolean recording) {
        if (recording) {
            startStopIcon.setImageResource(R.drawable.c_screen_menu_stop);
            startStopText.setText(context.getString(R.string.Stop_Rec));
        } else {
            startStopIcon.setImageResource(R.drawable.c_screen_menu_start);
            startStopText.setText(context.getString(R.string.Start_Rec));
            // Switching to the start state also resets the shown time to 00:00:00.
            recordingTimeText.setText("00:00:00");
        }
    }

    public boolean isCameraOn() {
        // The tag holds the boxed drawable id set by initViews, setCameraOn or setCameraOff, so
        // equals compares the two ids.
        if (cameraIcon.getTag().equals(R.drawable.screen_menu_camera_on)) {
            return true;
        } else {
            return false;
        }
    }

    public void setCameraOn() {
        cameraIcon.setImageResource(R.drawable.screen_menu_camera_on);
        cameraIcon.setTag(R.drawable.screen_menu_camera_on);
    }

    public void setCameraOff() {
        cameraIcon.setImageResource(R.drawable.screen_menu_camera_off);
        cameraIcon.setTag(R.drawable.screen_menu_camera_off);
    }

    public void setRecordingTime(String recordingTime) {
        recordingTimeText.setText(recordingTime);
    }

    /**
     * Changes only the start/stop button's visibility; its click listener stays set.
     */
    public void setVisibilityRecBtn(int visibility) {
        startStopButton.setVisibility(visibility);
    }

    // -------------------- Click listener interface --------------------
    public interface OnMenuClickListener {
        /**
         * MainOverlayController implements this, receiving the clicked view and switching on its
         * id.
         */
        void onMenuClick(View view);
    }
}
