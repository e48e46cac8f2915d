/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView (Google Mobile Ads is not served here):
 * loading shows a plain placeholder ad and reports it loaded, with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private final VideoController videoController = new VideoController();
    private VideoOptions videoOptions;
    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The result is reported on the main thread, after this call returns. */
    public void loadAd(AdRequest request) {
        // In this stub a load never fails and uses no network: on the main looper it shows a grey
        // "AD" text and calls onAdLoaded, while the real view fetches an ad and can report
        // failure. The video options are stored but never used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("AD");
                placeholder.setTextColor(Color.WHITE);
                placeholder.setBackgroundColor(Color.DKGRAY);
                placeholder.setGravity(Gravity.CENTER);
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }
}
