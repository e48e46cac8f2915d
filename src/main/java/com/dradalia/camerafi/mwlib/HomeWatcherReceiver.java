/*
 * Broadcast receiver kept as one static instance that turns screen-on, screen-off and
 * close-system-dialogs broadcasts into calls on a single HomeEventListener. The overlay service in
 * this package calls register and unregister with its own context. Listeners are set on the shared
 * instance through getInstance().setListener. For close-system-dialogs, the "reason" extra picks
 * the event: home key and dream reach the listener, while the other known reasons are only logged.
 */
package com.dradalia.camerafi.mwlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String TAG = "bmw";

    private static final String EXTRA_REASON = "reason";

    private static final String RECENT_APPS_REASON = "recentapps";
    private static final String HOME_KEY_REASON = "homekey";
    private static final String LOCK_REASON = "lock";
    private static final String ASSIST_REASON = "assist";
    private static final String DREAM_REASON = "dream";

    /**
     * Created once at class load; both register and unregister use this same object.
     */
    private static HomeWatcherReceiver instance = new HomeWatcherReceiver();

    public interface HomeEventListener {
        void onHomeKey();
        void onScreenOn();
        void onScreenOff();
        void onDream();
    }

    /**
     * Holds one listener at a time; a new setListener call replaces the old one. While it is null,
     * broadcasts are logged and dropped.
     */
    private HomeEventListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);

        // The registered filter admits only these three actions, so one branch matches each
        // delivered broadcast.
        if(action.equals(Intent.ACTION_SCREEN_ON)) {
            if(listener != null) {
                listener.onScreenOn();
            }
        } else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
            if(listener != null) {
                listener.onScreenOff();
            }
        } else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(EXTRA_REASON);
            Log.i(TAG, "reason: " + reason);

            // Constants are compared from the left, so a missing reason extra (null) matches
            // nothing and the broadcast does nothing.
            if (HOME_KEY_REASON.equals(reason)) {
                //press home key or long press home key
                Log.i(TAG, "homekey");
                if (listener != null) {
                    listener.onHomeKey();
                }
            } else if (DREAM_REASON.equals(reason)) {
                if (listener != null) {
                    listener.onDream();
                }
            } else if (RECENT_APPS_REASON.equals(reason)) {
                //long press home key or activity switch
                Log.i(TAG, "long press home key or activity switch");
            } else if (LOCK_REASON.equals(reason)) {
                //lock screen
                Log.i(TAG, "screen lock");
            } else if (ASSIST_REASON.equals(reason)) {
                //samsung long press home key
                Log.i(TAG, "samsung long press home key");
            }

        }
    }

    public void setListener(HomeEventListener listener) {
        this.listener = listener;
    }

    public static HomeWatcherReceiver getInstance() {
        return instance;
    }

    /**
     * Registers the shared instance, so events reach whichever listener was set last, whatever
     * context registered it.
     */
    protected static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(instance, filter);
    }

    /**
     * Must follow register on the same context. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered there.
     */
    protected static void unregister(Context context) {
        if(instance != null) {
            context.unregisterReceiver(instance);
        }
    }
}
