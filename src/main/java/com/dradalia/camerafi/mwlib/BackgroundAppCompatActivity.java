/*
 * AppCompatActivity counterpart of BackgroundActivity. When backgroundEnabled is already true at
 * onCreate, it creates an ActivityOverlayHelper, makes itself the helper's touch listener, and
 * passes each lifecycle step and focus change to the helper before the framework. The flag has to
 * be set before super.onCreate; otherwise overlay stays null and every wrapper below is a no-op.
 * Here the lifecycle overrides are public, and focus changes are not logged.
 */
package com.dradalia.camerafi.mwlib;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ActivityOverlayHelper;
import unnamed.OverlayTouchListener;
import unnamed.OverlayView;

public abstract class BackgroundAppCompatActivity extends AppCompatActivity implements OverlayTouchListener {

    /**
     * Stays null unless background mode was on at creation. Package access lets other classes in
     * this package use the helper.
     */
    ActivityOverlayHelper overlay;
    protected boolean backgroundEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (backgroundEnabled) {
            overlay = new ActivityOverlayHelper(this);
            overlay.setTouchListener(this);
        }
    }

    @Override
    public void onStart() {
        // Forwarding needs the flag to be on now and the helper to exist. Switching the flag after
        // onCreate therefore either never creates a helper or silences an existing one.
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.onStart();
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.onResume();
            }
        }
        // Exceptions from the framework resume are passed on, so a failed resume is not taken for a
        // resumed screen.
        try {
            super.onResume();
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void onPause() {
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.onStop();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (backgroundEnabled) {
            if (overlay != null) {
                overlay.notifyWindowFocusChanged(hasFocus);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Must be called before onCreate to have a helper created. Later calls only switch lifecycle
     * forwarding.
     */
    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    /**
     * The pass-through methods test only for the helper, so they still act when the flag has been
     * turned off after creation.
     */
    public void showNotification(int icon, String ticker, int largeIcon, int color) {
        if (overlay != null) {
            overlay.showNotification(icon, ticker, largeIcon, color);
        }
    }

    protected void addOverlay(OverlayView overlayView) {
        if (overlay != null) {
            overlay.addOverlay(this, overlayView);
        }
    }

    protected void startPolling() {
        if (overlay != null) {
            overlay.startPolling();
        }
    }

    protected void setState(int sharedScreen) {
        if (overlay != null) {
            overlay.setState(sharedScreen);
        }
    }

    protected void stopPolling() {
        if (overlay != null) {
            overlay.stopPolling();
        }
    }

    protected void showDialog(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        if (overlay != null) {
            overlay.showDialog(title, ok, cancel);
        }
    }

    protected void showMessage(String msg) {
        if (overlay != null) {
            overlay.showMessage(msg);
        }
    }

    protected void setTouchEnabled(boolean enable) {
        if (overlay != null) {
            // Sets the helper's touch flag field directly.
            overlay.touchEnabled = enable;
        }
    }

    protected void hideOverlay() {
        if (overlay != null) {
            overlay.hideOverlay();
        }
    }

    protected void setOverlayVisible(boolean visible) {
        if (overlay != null) {
            overlay.setOverlayVisible(visible);
        }
    }
}
