/*
 * Stand-in for the MoPub ad SDK's interstitial (not served here): loading reports it ready with no
 * network, and showing it reports shown, then dismissed. A test may set MoPubView.failLoads to make
 * loads fail.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = !MoPubView.failLoads;
                if (listener == null) return;
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        if (listener != null) {
            // Here shown and dismissed are reported together at once; with the real SDK, dismissal
            // comes only when the user closes the ad.
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }
}
