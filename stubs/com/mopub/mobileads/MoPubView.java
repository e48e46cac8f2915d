/*
 * Stand-in for the MoPub ad SDK's banner (not served here): loading shows a plain placeholder
 * banner and reports it loaded, with no network. A test may set failLoads to make loads fail.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public static boolean failLoads = false;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean autorefreshEnabled = true;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        // The value is only stored here and no timer reloads the banner, unlike the real view,
        // which refreshes on a schedule while this is on.
        autorefreshEnabled = enabled;
    }

    public boolean getAutorefreshEnabled() {
        return autorefreshEnabled;
    }

    /** The result is reported on the main thread, after this call returns. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (failLoads) {
                    if (listener != null) listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                TextView placeholder = new TextView(getContext());
                placeholder.setText("AD");
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.DKGRAY);
                placeholder.setGravity(Gravity.CENTER);
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void forceRefresh() {
        loadAd();
    }
}
