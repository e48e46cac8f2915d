/*
 * A settings screen showing a custom bitrate and frame rate, each opening a Holo-themed dialog
 * when tapped. Each dialog starts its seek bar at the stored value, tracks moves in a pending
 * field, writes the pending value to AppFlags only on OK, and then re-reads storage to refresh the
 * screen label. The "from" extra only changes the default values listed in the bitrate hint. The
 * back key closes the screen on its first press.
 */
package com.dradalia.camerafi.black;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalia.camerafi.CameraLog;

import unnamed.AppFlags;

/**
 * Lets the user set a custom bitrate (shown in thousands) and frame rate. Both are chosen in
 * seek-bar dialogs and stored through AppFlags.
 */
public class VideoSettingActivity extends BaseActivity {

    /**
     * Appended after the bitrate in thousands, so a stored 1650000 reads "1650K (Default Value :
     * ...)".
     */
    String bitrateUnitSuffix = "K (Default Value : 480p=550K, 720p=1650k, 1080p=3300k)";
    int pendingBitrate;
    TextView bitrateValueView;
    TextView bitrateTextView;
    TextView fpsTextView;
    TextView fpsValueView;
    int pendingFps;
    int sourceType;
    protected AppFlags preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_setting);
        keepScreenOn();
        setupActionBar(getString(R.string.SETTINGS));
        preferences = new AppFlags(this);

        sourceType = getIntent().getIntExtra("from", 0);
        // Source 1 changes only the 480p default listed in the hint, from 550K to 880K.
        if (sourceType == 1) bitrateUnitSuffix = "K (Default Value : 480p=880K, 720p=1650k, 1080p=3300k)";

        bitrateTextView = (TextView) findViewById(R.id.textViewBitrateControl);
        fpsTextView = (TextView) findViewById(R.id.textViewFpsControl);

        // Integer division turns a stored 1650000 into 1650.
        bitrateTextView.setText("" + (preferences.getCustomBitrate() / 1000) + bitrateUnitSuffix);
        bitrateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBitrateDialog(preferences.getCustomBitrate() / 1000);

            }
        });
        fpsTextView.setText("" + preferences.getCustomFps());
        fpsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFpsDialog(preferences.getCustomFps());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CameraLog.traceStart(CameraLog.getMethodName());
        CameraLog.log(CameraLog.getMethodName(), "keyCode:" + keyCode);
        // Only the initial press (repeat count 0) closes the screen; on that path traceEnd is not
        // logged.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        CameraLog.traceEnd(CameraLog.getMethodName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Takes the bitrate in thousands, the same unit the seek bar and dialog label use.
     */
    public void showBitrateDialog(int bitrate) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        AlertDialog.Builder bitrateSettingBuilder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_bitrate_seekbar, (ViewGroup) findViewById(R.id.layout_dialog));

        bitrateSettingBuilder.setView(layout);

        bitrateValueView = (TextView) layout.findViewById(R.id.textViewBitrateValue);
        updateBitrateValueView(bitrate);
        // Starting pending at the current value means OK without moving the bar writes back the
        // same value.
        pendingBitrate = bitrate;
        SeekBar bitrateControl = (SeekBar) layout.findViewById(R.id.seekBarBitrateControl);
        // The listener is attached after setProgress, so this initial position does not overwrite
        // pendingBitrate or the label.
        bitrateControl.setProgress(bitrate);
        bitrateControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in thousands, so progress 1650 is later stored as 1650000.
                pendingBitrate = progress;
                updateBitrateValueView(pendingBitrate);
            }
        });

        bitrateSettingBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyBitrate(pendingBitrate);
                // The label is read back from preferences rather than from pendingBitrate, so it
                // shows what was actually stored.
                bitrateTextView.setText("" + (preferences.getCustomBitrate() / 1000) + bitrateUnitSuffix);
                dialog.dismiss();

            }
        });

        bitrateSettingBuilder.create();

        bitrateSettingBuilder.show();

    }

    /**
     * bitrateValueView is only set once a dialog has been opened, hence the null guard.
     */
    public void updateBitrateValueView(int value) {
        if (bitrateValueView != null) {
            bitrateValueView.setText("" + value + "K");
        }

    }

    public void applyBitrate(int value) {
        // Inverse of the /1000 used for display: 1650 becomes 1650000. A stored value such as
        // 1650500 would come back as 1650000 after one round trip.
        preferences.setCustomBitrate(value * 1000);

    }

    /**
     * Same flow as the bitrate dialog, but the frame rate is used as-is with no scaling.
     */
    public void showFpsDialog(int fps) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo);
        AlertDialog.Builder fpsSettingBuilder = new AlertDialog.Builder(ctw);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_fps_wheel, (ViewGroup) findViewById(R.id.layout_dialog_wheel));
        fpsSettingBuilder.setView(layout);
        fpsValueView = (TextView) layout.findViewById(R.id.textViewFpsValue);
        updateFpsValueView(fps);
        pendingFps = fps;

        SeekBar fpsControl = (SeekBar) layout.findViewById(R.id.seekBarFpsControl);
        // As in the bitrate dialog, the listener is added after the initial position so pendingFps
        // keeps the passed value.
        fpsControl.setProgress(fps);
        fpsControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pendingFps = progress;
                updateFpsValueView(pendingFps);

            }
        });

        fpsSettingBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                applyFps(pendingFps);
                // Refreshed from preferences after saving, so the label reflects the stored frame
                // rate.
                fpsTextView.setText("" + preferences.getCustomFps());
                dialog.dismiss();

            }
        });

        fpsSettingBuilder.create();

        fpsSettingBuilder.show();

    }

    public void updateFpsValueView(int value) {
        if (fpsValueView != null) {
            fpsValueView.setText("" + value);
        }

    }

    public void applyFps(int value) {
        preferences.setCustomFps(value);

    }

}
