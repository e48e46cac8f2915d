/*
 * Stand-in for Google Mobile Ads' VideoOptions (Google Mobile Ads is not served here): whether
 * video ads start muted.
 */
package com.google.android.gms.ads;

public final class VideoOptions {
    /**
     * A public field here; the real class gives this value through getStartMuted().
     */
    public final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
