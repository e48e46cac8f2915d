/*
 * Base activity that, in background mode, owns an ActivityOverlayHelper and forwards each
 * lifecycle step and window-focus change to it before calling the framework. The flag is read only
 * once, in onCreate. A subclass must therefore set backgroundEnabled, directly or through
 * setBackgroundEnabled, before super.onCreate runs. Otherwise no helper is created and every
 * protected helper method does nothing. The activity registers itself as the helper's touch
 * listener, so subclasses supply the OverlayTouchListener callback.
 */
package com.dradalia.camerafi.mwlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import unnamed.ActivityOverlayHelper;
import unnamed.OverlayTouchListener;
import unnamed.OverlayView;

public abstract class BackgroundActivity extends Activity implements OverlayTouchListener {

    /**
     * Null while background mode is off or before onCreate. It has package access, so other
     * classes in this package can reach it.
     */
    ActivityOverlayHelper overlay;
    protected boolean backgroundEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(backgroundEnabled) {
            overlay = new ActivityOverlayHelper(this);
            overlay.setTouchListener(this);
        }
    }

    @Override
    protected void onStart() {
        // Each lifecycle hook checks both the flag and the helper. Turning the flag on after
        // onCreate leaves overlay null. Turning it off later stops forwarding even though the
        // helper still exists.
        if(backgroundEnabled) {
            if (overlay != null) {
                overlay.onStart();
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if(backgroundEnabled) {
            if (overlay != null) {
                overlay.onResume();
            }
        }
        // Any exception from the framework resume is passed on, so the activity does not carry on
        // as if resumed.
        try {
            super.onResume();
        }catch(Exception e) {
            throw e;
        }
    }

    @Override
    protected void onPause() {
        if(backgroundEnabled) {
            if (overlay != null) {
                overlay.onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(backgroundEnabled) {
            if (overlay != null) {
                overlay.onStop();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(backgroundEnabled) {
            if (overlay != null) {
                overlay.onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d("bmw", "onWindowFocusChanged " + hasFocus + " S->");
        if(backgroundEnabled) {
            if (overlay != null) {
                // The helper hears of the focus change before the framework handles it. The log
                // lines around this mark its start and end.
                overlay.notifyWindowFocusChanged(hasFocus);
            }
        }
        super.onWindowFocusChanged(hasFocus);
        Log.d("bmw", "onWindowFocusChanged " + hasFocus + " <-E");
    }

    /**
     * This affects helper creation only when called before onCreate. After that it only gates
     * lifecycle and focus forwarding.
     */
    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    /**
     * Unlike the lifecycle hooks, these wrappers check only that the helper exists, not the flag.
     * They keep working if background mode is switched off after creation.
     */
    public void showNotification(int icon, String ticker, int largeIcon, int color) {
        if(overlay != null) {
            overlay.showNotification(icon, ticker, largeIcon, color);
        }
    }

    protected void addOverlay(OverlayView overlayView) {
        if(overlay != null) {
            overlay.addOverlay(this, overlayView);
        }
    }

    protected void startPolling() {
        if(overlay != null) {
            overlay.startPolling();
        }
    }

    protected void setState(int sharedScreen) {
        if(overlay != null) {
            overlay.setState(sharedScreen);
        }
    }

    protected void stopPolling() {
        if(overlay != null) {
            overlay.stopPolling();
        }
    }

    protected void showDialog(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        if(overlay != null) {
            overlay.showDialog(title, ok, cancel);
        }
    }

    protected void showMessage(String msg) {
        if(overlay != null) {
            overlay.showMessage(msg);
        }
    }

    protected void setTouchEnabled(boolean enable) {
        if(overlay != null) {
            // Writes the helper's field directly rather than through a setter.
            overlay.touchEnabled = enable;
        }
    }

    protected void hideOverlay() {
        if(overlay != null) {
            overlay.hideOverlay();
        }
    }

    protected void setOverlayVisible(boolean visible) {
        if(overlay != null) {
            overlay.setOverlayVisible(visible);
        }
    }
}
