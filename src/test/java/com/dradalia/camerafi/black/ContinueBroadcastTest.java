/*
 * Checks that a broadcast stored as started and continuable is offered to continue when the main
 * screen launches, and that accepting the offer starts the mux. The test registers an
 * accelerometer, starts the engine and commits both flags before launching, so they are stored by
 * the time the main screen starts. After the click it runs the queued main-thread work, checks the
 * mux, and stops the recording. The @After stops the engine so the next test starts without it.
 */
package com.dradalia.camerafi.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import unnamed.AppFlags;
import unnamed.EngineTestSupport;
import unnamed.VLiveComp;

@RunWith(RobolectricTestRunner.class)
public class ContinueBroadcastTest {
    @Test
    public void aBroadcastLeftRunningIsOfferedToContinue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        EngineTestSupport.startEngine(app);
        new AppFlags(app).getEditor().putBoolean(AppFlags.KEY_BROADCAST_STARTED, true)
                .putBoolean(AppFlags.KEY_BROADCAST_CONTINUABLE, true).commit();
        MainActivity activity = EngineTestSupport.launchMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unfinished recording", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, and idling runs them so the mux has
        // started before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VLiveComp.isMuxRunning());
        // Ends the recording the dialog started, so a running recording does not carry over into
        // the next test.
        activity.stopRecording(false, "");
    }

    @After
    public void engineOff() throws Exception {
        EngineTestSupport.stopEngine();
    }
}
