/*
 * Service that keeps a list of OverlayView windows, attaches each to the window manager, and
 * drives them as a group. addOverlay records a view under the list lock and posts it to a Handler,
 * which attaches and shows it on the handler's thread. startPolling has PollingTask invalidate
 * every listed view on each poll. onCreate publishes the running service through the static
 * instance, creates a ServiceNotifier and registers the shared HomeWatcherReceiver. onDestroy
 * undoes these steps, dropping queued attaches before destroying the overlays.
 */
package com.dradalia.camerafi.mwlib;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import unnamed.NotificationFactory;
import unnamed.OverlayTouchListener;
import unnamed.OverlayView;
import unnamed.PollingTask;
import unnamed.ServiceNotifier;
import unnamed.TouchGestures;

public class BackgroundOverlayService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
     * Other code reaches the service through it.
     */
    public static BackgroundOverlayService instance;

    private ArrayList<OverlayView> overlayList = new ArrayList<OverlayView>();
    ServiceNotifier notifier;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the service.
     * Message 0 carries the OverlayView to attach.
     */
    private Handler overlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                OverlayView v = (OverlayView)msg.obj;
                attachOverlay(v);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.d("bmw" , "BackgroundOverlayService onCreate S->");
        super.onCreate();
        instance = this;
        notifier = new ServiceNotifier(this);
        HomeWatcherReceiver.register(this);
        Log.d("bmw" , "BackgroundOverlayService onCreate <-E");
    }

    @Override
    public void onDestroy() {
        Log.d("bmw" , "BackgroundOverlayService onDestroy S->");
        hideNotifier();
        stopPolling();
        // Queued attach messages are removed first. Otherwise an overlay added just before
        // shutdown could be attached after clearOverlays has destroyed it.
        overlayHandler.removeMessages(0);
        clearOverlays();
        instance = null;
        if(foregroundStarted) {
            stopForeground(true);
        }
        HomeWatcherReceiver.unregister(this);
        super.onDestroy();
        Log.d("bmw" , "BackgroundOverlayService onDestroy <-E");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The list is updated at once, but attach and show happen later when the handler runs the
     * message. A view is therefore listed before it is on screen.
     */
    public void addOverlay(OverlayView v) {
        synchronized (overlayList) {
            Log.d("bmw" , "BackgroundOverlayService addBackgroundOverlay S->");
            overlayList.add(v);
            Log.d("bmw", "BackgroundOverlayService backgroundOverlayList.size(): " + overlayList.size());
            Log.d("bmw" , "BackgroundOverlayService addBackgroundOverlay <-E");
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = v;
        overlayHandler.sendMessage(msg);
    }

    /**
     * Destroys every listed view, including ones whose attach is still queued, then empties the
     * list. The whole pass holds the lock, and getOverlay re-enters that same lock, which Java
     * monitors allow.
     */
    public void clearOverlays() {
        synchronized (overlayList) {
            for(int i = 0; i < overlayList.size(); i++) {
                OverlayView v = getOverlay(i);
                if(v != null) {
                    v.destroy();
                }
            }
            overlayList.clear();
        }
    }

    private OverlayView getOverlay(int i) {
        synchronized (overlayList) {
            return overlayList.get(i);
        }
    }

    private void attachOverlay(OverlayView v) {
        v.attach(this, (WindowManager) getSystemService(Context.WINDOW_SERVICE));
        v.show();
    }

    public void startPolling() {
        Log.d("bmw", "Background PollingTask startInvalidate");
        // Each poll invalidates every listed view so it redraws, skipping null entries.
        PollingTask.getInstance().start(new PollingTask.Callback() {
            @Override
            public void onPoll() {
                for(int i = 0; i < overlayList.size(); i++) {
                    OverlayView v = getOverlay(i);
                    if(v != null) {
                        v.invalidate();
                    }
                }
            }
        });
    }

    public void stopPolling() {
        Log.d("bmw", "Background PollingTask stopInvalidate");
        PollingTask.getInstance().stop();
    }

    public void registerTouchCallback(int overlayId, final OverlayTouchListener listener) {
        try {
            // Only onTouch reaches the listener, and it passes the running service; move, scale
            // and tap are ignored. A failure while registering is printed and not rethrown, so
            // that overlay just gets no touch callback.
            notifier.registerTouch(overlayId, new TouchGestures.Callback() {
                @Override
                public void onMove(int dx, int dy) {

                }

                @Override
                public void onScale(ScaleGestureDetector detector) {

                }

                @Override
                public void onTap(int x, int y) {

                }

                @Override
                public void onTouch(View v, int action, int count, MotionEvent event) {
                    listener.onOverlayTouched(instance);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNotifier() {
        if(notifier != null) {
            notifier.hide();
        }
    }

    public void showDialog(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        if(notifier != null) {
            notifier.showDialog(title, ok, cancel);
        }
    }

    public void showMessage(String msg) {
        if(notifier != null) {
            notifier.showMessage(msg);
        }
    }


    /**
     * Set only after startForeground succeeds. stopForeground runs here and in onDestroy only when
     * this is true.
     */
    private boolean foregroundStarted = false;
    public void showForegroundNotification(int icon, String ticker, int largeIcon, int color) {
        try {
            Notification notification = NotificationFactory.getInstance().createNotification(this, "comment", ticker,
                    icon, largeIcon, color);
            // 1005 is the notification id that startForeground posts and stopForeground(true)
            // later removes.
            startForeground(1005, notification);
            foregroundStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopForegroundNotification() {
        if(foregroundStarted) {
            stopForeground(true);
            foregroundStarted = false;
        }
    }

    private PendingIntent createServicePendingIntent(String action) {
        Intent intent = new Intent(this, getClass());
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public void resumeOverlays() {
        for(int i = 0; i < overlayList.size(); i++) {
            OverlayView v = getOverlay(i);
            if(v != null) {
                v.resume();
            }
        }
    }

    /**
     * Applies the same touch flag to each listed view, with log lines marking the start and end.
     */
    public void setTouchEventedAll(boolean touchEvented) {
        Log.d("bmw", "setTouchEventedAllView " + touchEvented + " S->");
        for(int i = 0; i < overlayList.size(); i++) {
            OverlayView v = getOverlay(i);
            if(v != null) {
                v.setTouchEvented(touchEvented);
            }
        }
        Log.d("bmw", "setTouchEventedAllView " + touchEvented + " <-E");
    }
}
