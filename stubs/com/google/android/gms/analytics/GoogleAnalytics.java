/*
 * Stand-in for Google Analytics (not served here): trackers keep their hits in memory and log
 * them; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker from an xml resource, named by the resource id. */
    public Tracker newTracker(int configResId) {
        // No xml resource is read here, unlike the real library, which loads the tracker's
        // settings from it; the id only becomes the tracking id.
        return new Tracker(String.valueOf(configResId));
    }

    public static class Logger {
        int logLevel;

        public void setLogLevel(int level) {
            logLevel = level;
        }
    }
}
