/*
 * Stand-in for Google Analytics' tracker (not served here): keeps the screen name and the hits it
 * is given, and logs them.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    final String trackingId;
    boolean exceptionReporting;
    String screenName;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Enables exception reporting. */
    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** Sets the screen name sent with later hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Nothing is sent here, unlike the real tracker, which dispatches the hit to Google Analytics;
     * the hit is only kept in hits and logged.
     */
    public void send(Map<String, String> hit) {
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        hits.add(hit);
        Log.d("Analytics", trackingId + " " + hit);
    }
}
