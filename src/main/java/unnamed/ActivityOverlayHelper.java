/*
 * Keeps an activity's overlay views and settings in fields and replays them to
 * BackgroundOverlayService once its instance appears. An app-wide lifecycle callback counts the
 * app's other started activities. onStop leaves only when that set is empty and state is 0. The
 * leave starts the service and posts handOver, which polls every 50 ms. While the service is held,
 * each setter also forwards straight to it. enterForeground, reached from both onStart and
 * onResume, cancels pending posts and stops the service; the inBackground flag makes the second
 * call do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dradalia.camerafi.mwlib.BackgroundOverlayService;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Moves an activity's overlays into BackgroundOverlayService while the activity is in the
 * background. On a stop that is not a finish and leaves no other activity of the app started (the
 * user left the app), it starts the service and, once the service exists,
 * hands it the overlays, the notification, polling and the touch callback; on the next start or
 * resume it removes the overlays and stops the service. Everything runs on the main thread.
 */
public class ActivityOverlayHelper {

    /** Read at each hand-over: whether the overlays take touches and report them to the listener. */
    public boolean touchEnabled = true;

    private final Activity activity;
    /**
     * Uses the main looper, so handOver and the touch registration run on the main thread in the
     * order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OverlayView> overlays = new ArrayList<OverlayView>();
    /** The app's other started activities; a stop while one is started is not a leave. */
    private final HashSet<Activity> othersStarted = new HashSet<Activity>();
    private OverlayTouchListener listener;
    /** Set once the running service has been handed everything, null in the foreground. */
    private BackgroundOverlayService service;
    private boolean inBackground;
    private boolean initialized;
    private boolean polling;
    private int state;
    private String ticker;
    private int icon, largeIcon, color;

    /** Waits for the started service's onCreate, then hands it everything. */
    private final Runnable handOver = new Runnable() {
        @Override
        public void run() {
            final BackgroundOverlayService s = BackgroundOverlayService.instance;
            if (s == null) {
                // Retries every 50 ms with no limit until the service's onCreate sets instance.
                // enterForeground and onDestroy end the retries by removing all callbacks.
                handler.postDelayed(this, 50);
                return;
            }
            Log.d("bmw", "ActivityOverlayHelper handOver " + overlays.size() + " overlays");
            service = s;
            // A null ticker means showNotification was never called, so no notification is shown.
            if (ticker != null) {
                s.showForegroundNotification(icon, ticker, largeIcon, color);
            }
            for (OverlayView v : overlays) {
                s.addOverlay(v);
            }
            // touchEnabled is read only here, so a later change reaches the service only at the
            // next hand-over.
            s.setTouchEventedAll(touchEnabled);
            if (touchEnabled) {
                // Posted behind the attaches the service has just posted, so the overlays exist.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OverlayView v : overlays) {
                            // Every overlay is registered under its view id with the same
                            // listener.
                            s.registerTouchCallback(v.getId(), listener);
                        }
                    }
                });
            }
            if (polling) {
                s.startPolling();
            }
        }
    };

    private final Application.ActivityLifecycleCallbacks othersCounter = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity a) {
            // This activity is excluded, so its own start never counts as another activity being
            // started.
            if (a != activity) {
                othersStarted.add(a);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            // Removing this activity does nothing, since it was never added.
            othersStarted.remove(a);
        }

        @Override public void onActivityCreated(Activity a, Bundle state) {}
        @Override public void onActivityResumed(Activity a) {}
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
        @Override public void onActivityDestroyed(Activity a) {}
    };

    public ActivityOverlayHelper(Activity activity) {
        this.activity = activity;
        // Registered on the Application so every activity's events are seen. onDestroy unregisters
        // it; otherwise the Application would keep this helper and its activity reachable.
        activity.getApplication().registerActivityLifecycleCallbacks(othersCounter);
    }

    public void setTouchListener(OverlayTouchListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        enterForeground();
    }

    public void onResume() {
        enterForeground();
    }

    public void onPause() {
        Log.d("bmw", "ActivityOverlayHelper onPause finishing: " + activity.isFinishing());
    }

    /** Not a leave: a finish, a configuration change, or another activity of the app in front. */
    public void onStop() {
        // For example, pressing Home with only this activity started means it is not finishing,
        // there is no configuration change, the set is empty and state is 0, so the overlays move
        // to the service.
        if (!activity.isFinishing() && !activity.isChangingConfigurations() && othersStarted.isEmpty()
                && state == 0) {
            enterBackground();
        }
    }

    public void onDestroy() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(othersCounter);
        // A null token removes every pending post, both handOver retries and touch registrations.
        handler.removeCallbacksAndMessages(null);
        if (inBackground) {
            stopService();
            inBackground = false;
        }
        overlays.clear();
    }

    public void notifyWindowFocusChanged(boolean hasFocus) {
        Log.d("bmw", "ActivityOverlayHelper focus " + hasFocus + " background: " + inBackground);
    }

    /**
     * Kept for the next hand-over, and shown at once if the service is running: largeIcon is a
     * resource, color the colour.
     */
    public void showNotification(int icon, String ticker, int largeIcon, int color) {
        this.icon = icon;
        this.ticker = ticker;
        this.largeIcon = largeIcon;
        this.color = color;
        // service is set only from handOver until stopService. Between startService and the
        // hand-over, the values are only stored.
        if (service != null) {
            service.showForegroundNotification(icon, ticker, largeIcon, color);
        }
    }

    public void addOverlay(Activity activity, OverlayView overlayView) {
        overlays.add(overlayView);
        if (service != null) {
            // Overlays added in the background go straight to the held service, and they stay in
            // the list for later hand-overs.
            service.addOverlay(overlayView);
        }
    }

    public void startPolling() {
        polling = true;
        if (service != null) {
            service.startPolling();
        }
    }

    public void stopPolling() {
        polling = false;
        if (service != null) {
            service.stopPolling();
        }
    }

    /** Non-zero while the screen is shared; the shared screen keeps its own overlay, so none here. */
    public void setState(int sharedScreen) {
        state = sharedScreen;
    }

    /** Through the service in the background, on the activity otherwise. */
    public void showDialog(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        if (service != null) {
            service.showDialog(title, ok, cancel);
        } else {
            new AlertDialog.Builder(activity).setTitle(title).setPositiveButton(android.R.string.ok, ok)
                    .setNegativeButton(android.R.string.cancel, cancel).show();
        }
    }

    public void showMessage(String msg) {
        if (service != null) {
            service.showMessage(msg);
        } else {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Hides the service's dialog window. */
    public void hideOverlay() {
        if (service != null) {
            service.hideNotifier();
        }
    }

    public void setOverlayVisible(boolean visible) {
        for (OverlayView v : overlays) {
            if (visible) {
                v.resume();
            } else {
                // Hiding only sets INVISIBLE. Showing calls the overlay's resume instead of
                // setting VISIBLE.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void enterBackground() {
        Log.d("bmw", "ActivityOverlayHelper enterBackground");
        inBackground = true;
        if (!initialized) {
            initialized = true;
            // onBackgroundInit runs once per helper, on the first leave. setTouchListener must be
            // called before any leave, since the listener is called directly here.
            listener.onBackgroundInit();
        }
        activity.startService(new Intent(activity, BackgroundOverlayService.class));
        // Posted rather than run now, because the service's onCreate, which sets instance, runs
        // later on the main thread.
        handler.post(handOver);
        listener.onEnterBackground(activity);
    }

    private void enterForeground() {
        if (inBackground) {
            Log.d("bmw", "ActivityOverlayHelper enterForeground");
            inBackground = false;
            // Drops a handOver that is still polling, so a service that is being stopped is not
            // handed the overlays.
            handler.removeCallbacksAndMessages(null);
            listener.onEnterForeground(activity);
            stopService();
        }
    }

    /** Removes the overlays at once; the service's own destroy follows later. */
    private void stopService() {
        if (BackgroundOverlayService.instance != null) {
            BackgroundOverlayService.instance.clearOverlays();
        }
        // Cleared so showDialog, showMessage and the other forwarding methods fall back to the
        // activity.
        service = null;
        activity.stopService(new Intent(activity, BackgroundOverlayService.class));
    }
}
