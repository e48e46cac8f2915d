/*
 * Stand-in for Google Mobile Ads' AdRequest (Google Mobile Ads is not served here): an empty
 * request.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        /**
         * This builder takes no settings, unlike the real one.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
