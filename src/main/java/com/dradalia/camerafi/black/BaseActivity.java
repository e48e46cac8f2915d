/*
 * Common base for AppCompat screens. onCreate loads AppFlags into settings, sets the debug log
 * level from test mode, and publishes the app tracker as Analytics.defaultTracker so the static
 * send helpers start working. Subclasses then use the settings-backed server checks, keepScreenOn,
 * and setupActionBar. setupActionBar swaps the support action bar for a custom layout with a text
 * title and a back button that finishes the activity. settings is assigned only in onCreate, so
 * the server checks depend on onCreate having run first.
 */
package com.dradalia.camerafi.black;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import unnamed.AppFlags;
import unnamed.DebugLog;

public class BaseActivity extends AppCompatActivity {

    public AppFlags settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new AppFlags(this);
        DebugLog.setLevel((AppFlags.isTestMode ? 15 : 0));

        // The cast fails when the application is not Analytics. The exception is only printed,
        // defaultTracker keeps whatever value it had, and the send helpers stay silent if that
        // value is null.
        try {
            Analytics.defaultTracker = ((Analytics) getApplication())
                    .getTracker(Analytics.TrackerType.APP_TRACKER);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void keepScreenOn() {
        // Passing the same bits as value and mask turns on fullscreen and keep-screen-on while
        // leaving every other window flag unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each of these checks forwards the matching AppFlags test unchanged.
     */
    public boolean isGoogleServerSelected() {
        if (settings.isGoogleServer()) {
            return true;
        }
        return false;
    }

    public boolean isFacebookServerSelected() {
        if (settings.isFacebookServer()) {
            return true;
        }
        return false;
    }

    public boolean isTwitchServerSelected() {
        if (settings.isTwitchServer()) {
            return true;
        }
        return false;
    }

    protected void setupActionBar(String actionBarTitle) {
        // Nothing is customized when the theme provides no support action bar.
        if (getSupportActionBar() != null) {
            final ActionBar actionBar = getSupportActionBar();

            //setDisplayOptions
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

                /* Customize CustomView */

            LayoutInflater inflater = getLayoutInflater();
            View actionbarCustomView = inflater.inflate(R.layout.actionbar_layout, null);

                /* set CustomView to ActionBar */
            actionBar.setCustomView(actionbarCustomView);

                /* set Padding */
            Toolbar parent = (Toolbar) actionbarCustomView.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);

                /* Check Title */
            final ImageView titleImage = (ImageView) findViewById(R.id.actionBarTitleImg);
            titleImage.setVisibility(View.GONE);
            final TextView titleText = (TextView) findViewById(R.id.actionBarTitleText);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(actionBarTitle);

                /* set BackBtn and eventListener */
            RelativeLayout backButton = (RelativeLayout) findViewById(R.id.actionBarBackBtn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
