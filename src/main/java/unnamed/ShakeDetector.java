/*
 * Watches the accelerometer and, when a sudden change in acceleration comes while video encoding
 * is running, saves an emergency clip of the recording plus a GPX track. The constructor registers
 * for accelerometer events at game rate and hands each event to the SensorValueListener.
 * processAcceleration turns samples into a rate-of-change figure and compares it with a static
 * threshold shared by all detectors. A hit past the cooldown goes to checkShake, which checks the
 * encoder state, the static lastShakeTime and the emergencySaving flag before saveEmergencyVideo
 * runs. clearSavingFlag must be called before another save can start.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.dradalia.camerafi.black.MainActivity;

public class ShakeDetector implements SensorListener {
    /**
     * Static, so it applies to every instance. When true, processAcceleration writes the computed
     * speed into the speed view every third sample, and SpeedEffectManager reads it to show or
     * hide the shake text node.
     */
    public static boolean shakeDisplayEnabled;
    private SensorManager sensorManager;

    private SensorValueListener listener;

    public void setListener(SensorValueListener listener) {
        this.listener = listener;
    }

    /**
     * Never written in this class. checkShake fires only when it is nonzero and more than 5500 ms
     * have passed since it.
     */
    public static long lastShakeTime;

    /**
     * Static and shared by all detectors. setShakeThreshold changes it, and it also sets the wrap
     * point of displayCounter.
     */
    private static int shakeThreshold = AppFlags.SHOCK_DEFAULT_SENSITIVITY;
    /**
     * These start at -1, so the first delta is taken against a sum of -3. The first sample is also
     * divided by the whole epoch time, since lastSampleTime starts at 0, so it yields a speed near
     * zero and never fires.
     */
    private float lastX=-1.0f, lastY=-1.0f, lastZ=-1.0f;
    private int shakeCount=0;

    private long lastShakeFireTime;
    private long lastSampleTime;
    private long lastPeakTime;

    private static final int SAMPLE_INTERVAL_MS = 75;
    private static final int RESET_WINDOW_MS = 500;
    private static final int COOLDOWN_MS = 150;
    private static final int MIN_SHAKE_COUNT = 1;

    private boolean emergencySaving = false;
    private Context context;
    private RecordingHost mainInterface;
    private Object lock = new Object();

    /**
     * Throws UnsupportedOperationException when there is no sensor service or the accelerometer
     * registration is refused. On refusal it unregisters first. The constructor calls it, so
     * construction throws in the same cases.
     */
    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        boolean supported = sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        if (!supported) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }

    /**
     * Clearing sensorManager makes repeat calls do nothing and lets registerSensor be called
     * again.
     */
    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorManager = null;
        }
    }

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    @Override
    public void onSensorChanged(int sensorType, float[] values) {
        if (sensorType != SensorManager.SENSOR_ACCELEROMETER) {
            return;
        }
        if (listener != null) {
            listener.onAccelerationSample(values);
        }
    }

    public void setMainInterface(RecordingHost mainInterface) {
        this.mainInterface = mainInterface;
    }

    /**
     * The flag is tested and set under the lock, so two hits cannot start two saves. Example: with
     * lastShakeTime at 10000, a hit at 15400 is ignored and one at 15501 proceeds.
     */
    private void checkShake() {
        long now = System.currentTimeMillis();
        if (VLiveComp.isEncodeEnabled() && VLiveComp.isVideoCodecRunning()) {
            if (lastShakeTime != 0 && now > lastShakeTime + 5500) {
                synchronized (lock) {
                    if (!emergencySaving) {
                        emergencySaving = true;
                        saveEmergencyVideo();
                    }
                    lock.notify();
                }
            }
        }
    }

    /**
     * Gives quick feedback first (menu hidden, a 500 ms vibration, a countdown toast) and saves
     * after 5 seconds. The Handler binds to the calling thread's looper. The clip goes to
     * root/black box name/video/<new name>_emergency.mp4, and the GPX uses the same base name.
     * Exceptions from saving are swallowed, so a failed save still restores the menu.
     */
    private void saveEmergencyVideo() {
        Log.d("bmw", "callSaveEmergencyVideo mainInterface: " + mainInterface);
        if (mainInterface != null) {
            mainInterface.setMenuVisibility(View.INVISIBLE);
        }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        EmergencyToast.getInstance().startCountdown();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean saveToSd = false;
                if (mainInterface != null) {
                    saveToSd = mainInterface.isSaveLocationExternal();
                }

                final String timestamp = RecordingUtils.newFileName();
                final String emergencyVideo = timestamp + "_emergency";
                final String filePath = String.format("%s/%s/video/%s.mp4", RecordingUtils.getStorageRoot(context, saveToSd), MainActivity.cameraFiBlackBoxName, emergencyVideo);

                // The media scanner is pointed at the path before the clip is written.
                MediaScanner.create(context).scanFile(filePath);
                Log.d("bmw", "saveVideo filePath: " + filePath);
                try {
                    VLiveComp.saveCodecClip(filePath);

                    if (LocationSpeedController.gpsManager != null) {
                        // The "_mph" suffix applies only when the source is exactly
                        // SPEED_UNIT_MPH; anything else gives "_kph".
                        String unitSuffix = mainInterface.getSpeedUnit().equals(AppFlags.SPEED_UNIT_MPH) ? "_mph" : "_kph";
                        LocationSpeedController.gpsManager.saveGpx(emergencyVideo, true, MainActivity.cameraFiBlackBoxName, unitSuffix);
                    }
                } catch (Exception e) {
                }

                if (mainInterface != null) {
                    mainInterface.setMenuVisibility(View.VISIBLE);
                }
            }
        }, 1000*5);
    }


    /**
     * The only place emergencySaving is cleared. It takes effect 500 ms later on the caller's
     * looper, so hits in that gap are still ignored.
     */
    public void clearSavingFlag() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emergencySaving = false;
            }
        }, 500);
    }


    public static void setShakeThreshold(int threshold) {
        shakeThreshold = threshold;
    }

    /**
     * Samples within 75 ms of the last used one are dropped without updating the stored values.
     * Speed is the absolute change in the sum of the three axes per millisecond, times 10000, so
     * opposite changes on two axes cancel. Example: the sum goes from 9.8 to 12.8 over 100 ms,
     * giving 3 / 100 * 10000 = 300. That fires if the threshold is below 300 and 150 ms have
     * passed since the last fire. With MIN_SHAKE_COUNT at 1, a single sample over the threshold is
     * enough.
     */
    public void processAcceleration(float[] values) {
        long now = System.currentTimeMillis();

        if ((now - lastPeakTime) > RESET_WINDOW_MS) {
            shakeCount = 0;
        }
        if ((now - lastSampleTime) <= SAMPLE_INTERVAL_MS) {

        } else {
            float speed = Math.abs(values[0] + values[1] + values[2] - lastX - lastY - lastZ) / (now - lastSampleTime) * 10000;

            if (MainActivity.locationRecorder != null && MainActivity.locationRecorder.getSpeedView() != null && shakeDisplayEnabled) {
                // The counter wraps to 0 once it passes shakeThreshold, so the every-third-sample
                // pattern restarts there.
                displayCounter++;
                if (displayCounter % 3 == 0) {
                    MainActivity.locationRecorder.getSpeedView().setText("" + (int) speed);
                }
                if (displayCounter > shakeThreshold) {
                    displayCounter = 0;
                }
            }

            if (speed > shakeThreshold) {
                shakeCount++;
                if (shakeCount >= MIN_SHAKE_COUNT && (now - lastShakeFireTime) > COOLDOWN_MS) {
                    lastShakeFireTime = now;
                    shakeCount = 0;
                    checkShake();
                }
                lastPeakTime = now;
            }

            lastSampleTime = now;
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }
    }

    /**
     * Receives each raw accelerometer array. processAcceleration reads the x, y and z components
     * from its first three slots.
     */
    public interface SensorValueListener {
        void onAccelerationSample(float[] values);
    }

    private int displayCounter;
    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }
}
