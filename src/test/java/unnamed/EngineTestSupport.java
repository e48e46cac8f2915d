/*
 * Sets up and tears down the static engine state that Robolectric tests share within one process.
 * startEngine first calls stopEngine, which walks VLiveComp's static fields by reflection and
 * stops, releases and resets what they hold. It then registers a shadow encoder and stores a
 * licensed SDK object in VLiveComp before init runs. The device helpers feed the shadow sensor,
 * permission, camera and USB services the engine reads. waitFor drives the main looper while
 * polling a condition, and every other helper and test here waits through it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;

import com.dradalia.camerafi.black.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the engine behind the SDK licence check, as only a test may: gives the device an H.264
 * encoder and hands VLiveComp a licensed CameraFiSdk before init. stopEngine leaves it off again
 * for the tests that follow in the same process. Also the device the engine's sources use
 * (cameras, USB devices), the app started as a launcher does, and waiting on the main looper.
 */
public final class EngineTestSupport {
    private EngineTestSupport() {
    }

    /**
     * Starts from an engine that is off, as in a new process.
     */
    public static void startEngine(Context context) throws Exception {
        // Called first so that nodes and flags an earlier test left are stopped and reset before
        // the new SDK object is stored.
        stopEngine();
        addAvcEncoder();
        CameraFiSdk sdk = new CameraFiSdk(context);
        // The licence flag is written straight into the private field, and the SDK object goes
        // into VLiveComp's static nodeContext before init; set(null, ...) works only because that
        // field is static.
        field(CameraFiSdk.class, "mLicensed").set(sdk, true);
        field(VLiveComp.class, "nodeContext").set(null, sdk);
        VLiveComp.init(context);
    }

    /**
     * Gives the device an H.264 encoder (High profile, level 5.1), which recording needs.
     */
    public static void addAvcEncoder() {
        // One profile and level pair, a 1920x1080 AVC format and the flexible YUV 4:2:0 colour
        // format are enough for the shadow codec list to offer an AVC encoder.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {level}).setIsEncoder(true)
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    /**
     * Stops and drops every node VLiveComp holds, its SDK context and its USB manager, and clears
     * its flags.
     */
    public static void stopEngine() throws Exception {
        // getDeclaredFields covers only VLiveComp's own fields, not inherited ones.
        for (Field f : VLiveComp.class.getDeclaredFields()) {
            // Instance fields are left alone, and static finals are skipped because reflection
            // cannot reassign them.
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            f.setAccessible(true);
            // Each node is stopped before its field is cleared, since nothing could reach it to
            // stop it afterwards.
            if (f.get(null) instanceof MediaNode) ((MediaNode) f.get(null)).stop();
            try {
                if (f.get(null) instanceof UsbDeviceMonitor) ((UsbDeviceMonitor) f.get(null)).release();
            } catch (IllegalArgumentException e) {
                // registered with the context of an earlier test
            }
            // References become null and booleans false; other primitives such as ints keep
            // whatever value the earlier test left.
            if (!f.getType().isPrimitive()) f.set(null, null);
            else if (f.getType() == boolean.class) f.set(null, false);
        }
        // a screen-mode service an earlier test left would keep the next one from starting
        com.dradalia.camerafi.black.screen.ScreenCaptureService.instance = null;
    }

    /**
     * Looks only in owner itself, not its superclasses, and throws NoSuchFieldException if the
     * name is absent; the field is made accessible so private members can be read and written.
     */
    public static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * An accelerometer and the permissions a user grants at the first start, as Launcher gives.
     */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Starts MainActivity with the MAIN/LAUNCHER intent on such a device, as Launcher does. The
     * effects, overlay nodes and USB camera an earlier start left are forgotten, as in a new
     * process, so that the threads still waiting for them end instead of acting in this start.
     * @param denied permissions the user has not allowed (yet).
     */
    public static ActivityController<MainActivity> startMain(String... denied) {
        prepareDevice();
        // Applied after prepareDevice's grants, so any permission named here ends up denied; with
        // no arguments, all three stay granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
        new AfterEffectViewManager(RuntimeEnvironment.getApplication()).clearAll();
        SpeedEffectManager overlays = new SpeedEffectManager(RuntimeEnvironment.getApplication());
        overlays.clearEffectList();
        overlays.clearGpsTimeText();
        DisplayUtils.usbCameraName = "";   // no USB camera connected yet
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible, so callers get a running screen.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Same as startMain with nothing denied, but returns the activity rather than its controller.
     */
    public static MainActivity launchMain() {
        return startMain().get();
    }

    /**
     * Adds a camera facing the given way (CameraCharacteristics.LENS_FACING_*) to the camera
     * shadow: a 4000x3000 sensor, 4x digital zoom, 1280x720 and 1920x1080 preview sizes and 120
     * fps high-speed video at 1280x720.
     */
    public static void addCamera(String id, int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(c).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        // Both sizes use the same format code and a minimum frame duration of 33333333 ns, which
        // is about 30 frames a second (1e9 / 33333333 ≈ 30).
        StreamConfiguration[] sizes = {new StreamConfiguration(0x22, 1280, 720, false), new StreamConfiguration(0x22, 1920, 1080, false)};
        StreamConfigurationDuration[] durations = {new StreamConfigurationDuration(0x22, 1280, 720, 33333333L),
                new StreamConfigurationDuration(0x22, 1920, 1080, 33333333L)};
        // Besides the sizes and durations, the map gets an empty duration array, nulls elsewhere,
        // and one high-speed entry of 1280x720 at 120 to 120 fps with batch size 1.
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null, null,
                new HighSpeedVideoConfiguration[] {new HighSpeedVideoConfiguration(1280, 720, 120, 120, 1)}, null, false));
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera(id, c);
    }

    /**
     * A USB device with one interface of each class given (UsbConstants.USB_CLASS_*).
     */
    public static UsbDevice usbDevice(String name, int... classes) {
        UsbInterface[] interfaces = new UsbInterface[classes.length];
        // Interface i gets number i, alternate setting 0, the name "if" + i, the class classes[i],
        // subclass 1 and protocol 0; with no classes, the device has one configuration and no
        // interfaces.
        for (int i = 0; i < classes.length; i++) interfaces[i] = new UsbInterface(i, 0, "if" + i, classes[i], 1, 0);
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(interfaces);
        // The ids and descriptive strings are fixed, so only the name and the interfaces differ
        // between devices.
        return new UsbDevice.Builder(name, 0x1234, 0x5678, 0xef, 2, 1, "Maker", "USB Camera", "1.0",
                new UsbConfiguration[] {config}, "1", false, true, false, false, true).build(new IUsbSerialReader.Default());
    }

    /**
     * Runs the main looper, its clock following the real one, until done answers true or ms have
     * passed.
     * @return done's last answer.
     */
    public static boolean waitFor(long ms, Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time. With ms of 0 there is still one looper pass and one
        // check, which callers use to deliver posted work once.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Each round moves the looper's clock by only 20 ms, while real time moves by that
            // sleep plus the work. Over a long wait the looper clock therefore falls behind the
            // wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // done is checked before the deadline, so a condition that turns true in the last
            // round still counts.
            if (done.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            // The real sleep lets engine threads run between rounds.
            Thread.sleep(20);
        }
    }
}
