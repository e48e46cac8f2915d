/*
 * Stand-in for Google Mobile Ads' AdListener (Google Mobile Ads is not served here): told when the
 * stand-in ad view has loaded.
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here; the real class also has failure, open, close and click callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
