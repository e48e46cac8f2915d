/*
 * Application class that lazily creates Google Analytics trackers, one per TrackerType, and offers
 * static helpers that send screen views, streaming events, exceptions and errors. The helpers all
 * go through the static defaultTracker, which activities assign from getTracker(APP_TRACKER) in
 * their own onCreate. Until that happens every helper returns without sending anything. onCreate
 * starts the error reporter only on Android O and above, and catches any Throwable so a failure
 * there never stops app startup.
 */
package com.dradalia.camerafi.black;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.AppFlags;
import unnamed.ErrorReporter;

public class Analytics extends MultiDexApplication {

    public enum TrackerType {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

    HashMap<TrackerType, Tracker> trackers = new HashMap<>();

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_GO = "Go";
    public static final String ACTION_END = "End";
    public static final String ACTION_STOP = "Stop";
    public static int counter = 0;

    /**
     * Synchronized so that two threads asking for the same type cannot both build a tracker. The
     * first call for a type creates it, sets the logger level to 0, enables exception reporting
     * and caches it; every later call returns the cached instance. APP_TRACKER is built from the
     * tracking ID constant, GLOBAL_TRACKER from its XML config, and every other type from the
     * ecommerce config.
     */
    public synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker(TRACKING_ID);
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableExceptionReporting(true);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public static Tracker defaultTracker;

    public static void sendScreenView(String screenName) {

        if (null == defaultTracker) {
            return;
        }
        defaultTracker.setScreenName(screenName);
        defaultTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * The category is the capture source. The label is the server's display name, then the
     * resolution, then the privacy setting, which is added only for the google and facebook
     * servers. For example, server "google", resolution "720p" and privacy "public" with isUSB
     * false send category "Built-in Camera" and label "Youtube 720p public". A server outside the
     * five listed adds no name, so the label starts with a space.
     */
    public static void sendStreamEvent(boolean isUSB, String action, AppFlags settings) {
        if (null == defaultTracker || null == settings) {
            return;
        }
        String capture = "Built-in Camera";
        if (isUSB) {
            capture = "USB Camera";
        }
        String label = "";
        if (settings.getSelectedServer().equals("google")) {
            label += "Youtube";
        } else if (settings.getSelectedServer().equals("facebook")) {
            label += "Facebook";
        } else if (settings.getSelectedServer().equals("ustream")) {
            label += "Ustream";
        } else if (settings.getSelectedServer().equals("twitch")) {
            label += "Twitch";
        } else if (settings.getSelectedServer().equals("wowza")) {
            label += "Wowza";
        }
        label += " " + settings.getResolution();

        if (settings.getSelectedServer().equals("google")
                || settings.getSelectedServer().equals("facebook")) {
            label += " " + settings.getPrivacy();
        }

        defaultTracker
                .send(new HitBuilders.EventBuilder().setCategory(capture)
                        .setAction(action)
                        .setLabel(label).build());
    }

    /**
     * The description joins its parts with colons: tag "Main", where "onCreate" and msg "timeout"
     * give "Main:onCreate:timeout".
     */
    public static void sendException(String tag, String where, String msg, boolean fatal) {
        if (null == defaultTracker) {
            return;
        }
        defaultTracker.send(new HitBuilders.ExceptionBuilder().setDescription(tag + ":" + where + ":" + msg).setFatal(fatal).build());
    }


    /**
     * The same as sendException, but the description is only tag:where, with no message part.
     */
    public static void sendExceptionWithFlag(String tag, String where, boolean fatal) {
        if (null == defaultTracker) {
            return;
        }
        defaultTracker.send(new HitBuilders.ExceptionBuilder().setDescription(tag + ":" + where).setFatal(fatal).build());
    }

    /**
     * A null msg is replaced with fixed text so the label is never null. The category is tag:type
     * and the action is always "UnKnownError".
     */
    public static void sendError(String tag, String type, String msg) {
        if (null == defaultTracker) {
            return;
        }
        if (null == msg) {
            msg = "Description is null";
        }

        defaultTracker
                .send(new HitBuilders.EventBuilder().setCategory(tag + ":" + type)
                        .setAction("UnKnownError")
                        .setLabel(msg).build());
    }

    /**
     * Property ID used only when APP_TRACKER is first created in getTracker.
     */
    private static final String TRACKING_ID = "UA-00000000-0";

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ErrorReporter.getInstance().init(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
