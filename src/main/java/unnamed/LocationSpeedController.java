/*
 * Turns GPS fixes and accelerometer samples into overlay updates: the sensor and location
 * callbacks post messages to a MessageLooperThread, and the handler here dispatches them by their
 * what code. Code 0 records a fix, converts its speed into the chosen unit and pushes it to the
 * floating button, the address/time view and the first Lottie effect's rotation; code 3 geocodes
 * every other fix on a worker thread and sends the address back as code 4. runWhenReady waits for
 * init to supply a context, then code 5 creates the static GpsManager and ShakeDetector before
 * running the caller's callback. The clock listener feeds time text into the same address/time
 * view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.dradalia.camerafi.black.MainActivity;

public class LocationSpeedController extends OverlayBase implements GpsManager.GpsListener, ShakeDetector.SensorValueListener {
    /**
     * Static, so it is shared by every instance of this class; it stays null until message 5 has
     * run on some instance.
     */
    public static GpsManager gpsManager;
    public static ShakeDetector shakeDetector;
    private TextViewOverlay speedView;
    private MainEffectLayout addressTimeView;
    private float density = 1;
    /**
     * Volatile because the polling thread started by runWhenReady reads it while init sets it on
     * another thread.
     */
    private volatile Context context;
    /**
     * Flipped on each non-null fix, so the first, third, fifth and later odd-numbered fixes are
     * also sent for geocoding.
     */
    private boolean skipLocation = true;
    private AppFlags settings;
    private MainOverlayController overlayController;

    public LocationSpeedController(AppFlags settings) {
        this.settings = settings;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * every case below, including the view updates, runs on that thread.
     */
    public Handler handler = new Handler() {
        private Object speedLock = new Object();
        private Object extraLock = new Object();
        private Object sensorLock = new Object();
        private Object addressLock = new Object();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    synchronized (speedLock) {
                        Location location = (Location) msg.obj;
                        if (gpsManager != null) {
                            gpsManager.recordLocation(location);
                        }
                        // A fix without a speed is still recorded, but it leaves the texts and the
                        // effect rotation unchanged.
                        if (location.hasSpeed()) {
                            float speedMps = location.getSpeed();
                            // Example: 10 m/s × 3600 / 1000 = 36 km/h; with the mph setting this
                            // becomes about 22.37, which the int cast below shows as "22".
                            float speedKmh = speedMps * 60 * 60 / 1000;
                            if (settings.getSpeedUnit().equals(AppFlags.SPEED_UNIT_MPH)) {
                                speedKmh *= 0.62137119;
                            }
                            // The truncated text goes to both the floating button and the
                            // address/time view, while the effect rotation gets the unrounded
                            // value.
                            String formattedSpeed = String.format("%d", (int) speedKmh);
                            if (overlayController != null) {
                                overlayController.setTextSpeed(formattedSpeed);
                            }
                            setSpeedText(formattedSpeed);
                            // Any exception from the effect update, such as an empty key path
                            // list, is swallowed, so the speed texts already set are kept.
                            try {
                                updateEffectRotation(speedKmh);
                            } catch (Exception ignored) {
                            }
                        }
                        speedLock.notify();
                    }
                    break;
                case 2:
                    synchronized (sensorLock) {
                        float[] accelerationValues = (float[]) msg.obj;
                        if (shakeDetector != null) {
                            shakeDetector.processAcceleration(accelerationValues);
                        }
                        sensorLock.notify();
                    }
                    break;
                case 3:
                    synchronized (addressLock) {
                        Location location = (Location) msg.obj;
                        // Geocoding runs on a new thread so it does not hold up the handler's
                        // thread; the result comes back as message 4, and a null location starts a
                        // thread that does nothing.
                        new Thread() {
                            @Override
                            public void run() {
                                if (location != null) {
                                    String address = GpsManager.getAddressFromLocation(context, location.getLatitude(), location.getLongitude());
                                    MessageLooperThread.getInstance(handler).post(4, address);
                                }
                            }
                        }.start();
                        addressLock.notify();
                    }
                    break;
                case 4: {
                    String address = (String) msg.obj;
                    // setAddressText ignores the address until init has created the address/time
                    // view.
                    setAddressText(address);
                }
                break;
                case 5:
                    // The GPS manager and shake detector are created on this handler's thread before
                    // the caller's callback runs.
                    OverlayBase.Callback callback = (OverlayBase.Callback) msg.obj;
                    initGpsAndShakeDetector();
                    callback.run();
                    break;
            }
        }
    };

    public void setSpeedText(String speed) {
        if (addressTimeView != null) {
            addressTimeView.setTextSpeed(speed);
        }
    }

    public void setAddressText(String address) {
        if (addressTimeView != null) {
            addressTimeView.setTextAddress(address);
        }
    }

    public void setTimeText(String time) {
        if (addressTimeView != null) {
            try {
                addressTimeView.setTextTime(time);
            } catch (Exception ignored) {
            }
        }
    }

    public MainEffectLayout getAddressTimeView() {
        return addressTimeView;
    }

    public TextViewOverlay getSpeedView() {
        return speedView;
    }

    @Override
    public boolean isReady() {
        return context != null;
    }

    @Override
    protected void init(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources()
                .getDisplayMetrics());
        // Both views are created only here, so the layout, bounds and surface methods below need
        // init to have run first.
        addressTimeView = new MainEffectLayout(context);
        speedView = new TextViewOverlay(context);
        speedView.setTextColor(Color.WHITE);
        speedView.setTextSize(7 * density);
        speedView.setSingleLine();
        speedView.setText("");
    }

    @Override
    public void applyLayout() {
        // Any other unit value leaves the previous unit text in place.
        if (settings.getSpeedUnit().equals(AppFlags.SPEED_UNIT_KPH)) {
            addressTimeView.setTextSpeedUnit("km/h");
        } else if (settings.getSpeedUnit().equals(AppFlags.SPEED_UNIT_MPH)) {
            addressTimeView.setTextSpeedUnit("mi/h");
        }
        // The speed overlay is 70 × 30 dp, converted to pixels with density.
        layoutView(speedView, (int) (70 * density), (int) (30 * density));
    }

    @Override
    public void restartTracking() {
        initLayout();
        DateTimeClock.getInstance().stop();
    }

    /**
     * Binds the address/time view to the input surface of the GPS time text stream, then lays it
     * out at the given pixel size.
     */
    public void setSurfaceSize(int width, int height) {
        Surface surface = SpeedEffectManager.getGpsTimeText().getInputSurface();
        addressTimeView.setSurface(surface);
        layoutView(addressTimeView, width, height);
    }

    public void setMinimumSize(int width, int height) {
        setBounds(addressTimeView, 0, 0, width, height);
        if (addressTimeView != null) {
            addressTimeView.setMinimumWidth(width);
            addressTimeView.setMinimumHeight(height);
        }
    }

    /**
     * Renders the effect's Lottie view into its source stream's input surface, in the same way
     * setSurfaceSize does for the address/time view.
     */
    public void layoutEffect(EffectViewState effect, int width, int height) {
        InputSurfaceStream stream = effect.getSource();
        LottieAnimationView view = effect.getAnimationView();
        view.setSurface(stream.getInputSurface());
        layoutView(view, width, height);
    }

    public void setEffectBounds(EffectViewState effect, int width, int height) {
        LottieAnimationView view = effect.getAnimationView();
        setBounds(view, 0, 0, width, height);
    }

    /**
     * Switches the address/time view to its landscape layout; any exception, including the one
     * raised when init has not created the view, is only logged.
     */
    @Override
    public void stopScreenMode() {
        Log.d("bmw", "setAddressTimeLandscape screen");
        try {
            addressTimeView.applyLandscapeLayout();
        } catch (Exception e) {
            Log.d("bmw", "setAddressTimeLandscape screen e: " + e.getMessage());
        }
    }

    @Override
    public void setAddressTimePortrait() {
        Log.d("bmw", "setAddressTimePortrait screen");
        try {
            addressTimeView.applyPortraitLayout();
        } catch (Exception e) {
            Log.d("bmw", "setAddressTimePortrait screen e: " + e.getMessage());
        }
    }

    @Override
    public void refresh() {
        // Swallows the exception raised when init has not yet created the view.
        try {
            addressTimeView.invalidate();
        } catch (Exception ignored) {
        }
    }

    /**
     * Polls every 100 ms on a new thread until init has set the context, then passes the callback
     * to the handler as message 5. There is no timeout, so if init never runs the thread keeps
     * polling.
     */
    public void runWhenReady(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (context != null) break;
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = 5;
                msg.obj = callback;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // -------------------- Utilities --------------------
    public void startTimeUpdates() {
        // Replaces any listener the shared clock already had; each tick's text goes straight to
        // setTimeText, which swallows errors from the view.
        DateTimeClock.getInstance().setListener(new DateTimeClock.Listener() {
            @Override
            public void onTimeUpdate(int timeIndex, double value, String text) {
                setTimeText(text);
            }
        });
    }

    private void updateEffectRotation(float speedKmh) {
        // Runs only when MainActivity.speedEffectManager and the effect list exist, and it only
        // touches the first effect layer.
        if (MainActivity.speedEffectManager != null) {
            if (SpeedEffectManager.getEffectList() != null) {
                int layerIndex = 0;
                EffectViewState effect = SpeedEffectManager.getEffectList().getAfterEffect(layerIndex);
                if (effect != null) {
                    LottieAnimationView animationView = effect.getAnimationView();
                    // The "**" glob matches every key path, but only the first resolved path
                    // receives the rotation.
                    KeyPath keyPath = animationView.resolveKeyPath(new KeyPath("**")).get(0);
                    // The animated value is capped at 180
                    float clampedAngle = speedKmh;
                    // Example: 250 km/h becomes 180, while 90 passes through unchanged.
                    if (clampedAngle > 180) {
                        clampedAngle = 180;
                    }
                    animationView.addValueCallback(keyPath, LottieProperty.TRANSFORM_ROTATION, new LottieValueCallback<>(clampedAngle));
                }
            }
        }
    }

    // -------------------- Sensor & location callbacks --------------------
    @Override
    public void onLocationUpdated(Location location) {
        // Nothing is posted until initGpsAndShakeDetector has created the GPS manager.
        if (gpsManager == null) {
            return;
        }
        // Every non-null fix is posted as message 0, whatever the state of skipLocation.
        if (location != null) {
            MessageLooperThread.getInstance(handler).post(0, location);
            if (skipLocation) {
                skipLocation = false;
                MessageLooperThread.getInstance(handler).post(3, location);
            } else {
                skipLocation = true;
            }
        }
    }

    @Override
    public void onCoordinatesChanged(double latitude, double longitude) {
    }

    @Override
    public void onSatelliteStatus(int satelliteCount, GpsStatus gpsStatus) {
    }

    @Override
    public void onFileSaved(String filePath) {
    }

    @Override
    public void onProviderStatus(String provider, int status, Bundle extras) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onAccelerationSample(float[] values) {
        // Samples reach the shake detector only through message 2, which skips them while
        // shakeDetector is null.
        MessageLooperThread.getInstance(handler).post(2, values);
    }

    public void setOverlayController(MainOverlayController overlayController) {
        this.overlayController = overlayController;
    }

    /**
     * Sets the static fields checked in onLocationUpdated and
     * MainOverlayController.onCodecStopped. This must run after init, since both objects need the
     * context.
     */
    private void initGpsAndShakeDetector() {
        gpsManager = new GpsManager(context);
        gpsManager.requestLocationUpdates();
        gpsManager.setListener(this);
        gpsManager.startRecording();
        shakeDetector = new ShakeDetector(context);
        shakeDetector.setListener(this);
        // The threshold and the display flag are static on ShakeDetector, so they apply to every
        // detector, not only to the one created here.
        ShakeDetector.setShakeThreshold(settings.getShockSensorSensitivity());
        ShakeDetector.shakeDisplayEnabled = settings.isShockSensorValueShown();
    }
}
