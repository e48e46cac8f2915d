/*
 * Stand-in for Google Mobile Ads' VideoController (Google Mobile Ads is not served here): the
 * stand-in ad holds no video, so no video events come.
 */
package com.google.android.gms.ads;

public final class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }

    VideoLifecycleCallbacks callbacks;

    VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean hasVideoContent() {
        // Always false in this stub; the real controller reflects the loaded ad.
        return false;
    }
}
