/*
 * Runs the built-in camera path against Robolectric's camera shadows. EngineTestSupport starts the
 * engine and registers Camera2 cameras, then either MainActivity or VLiveComp.startBuiltinCamera
 * opens one. The Camera2 node sets its capture session and request on its own thread.
 * configuredCamera therefore polls for both before any test reads the request's keys. Gestures are
 * built as MotionEvents and dispatched to the preview, and stopEngine clears effect views and
 * stops the engine after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.util.Range;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class BuiltinCameraNodeTest {

    @After
    public void stopEngine() throws Exception {
        new AfterEffectViewManager(RuntimeEnvironment.getApplication()).clearAll();
        EngineTestSupport.stopEngine();
    }


    /**
     * Waits up to 20 seconds for builtinCamera to be a Camera2Node with both fields set. After a
     * switch or a restart, the same wait covers the new node.
     */
    private static Camera2Node configuredCamera() throws Exception {
        assertTrue(EngineTestSupport.waitFor(20000, () -> VLiveComp.builtinCamera instanceof Camera2Node
                && ((Camera2Node) VLiveComp.builtinCamera).captureSession != null
                && ((Camera2Node) VLiveComp.builtinCamera).request != null));   // the camera's thread sets both
        return (Camera2Node) VLiveComp.builtinCamera;
    }

    @Test
    public void theAppStreamsTheBackCameraIntoTheGraphAndTheSwitchButtonTurnsToTheFrontOne() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        // the last session ended in mode 3 (USB camera only), which needs a USB camera connected
        new AppFlags(RuntimeEnvironment.getApplication()).setCameraMode(3);
        // The cameras are registered after the mode is stored and before launch. With no USB
        // camera present, the checks below expect the built-in back camera.
        EngineTestSupport.addCamera("front", CameraCharacteristics.LENS_FACING_FRONT);
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        MainActivity activity = EngineTestSupport.launchMain();

        Camera2Node camera = configuredCamera();
        assertEquals("back", camera.cameraDevice.getId());
        assertTrue(VLiveComp.isBuiltinCamSelected());
        assertNotNull(camera.previewSurface);
        assertEquals(1920, VLiveComp.getNodeInfo(camera, null).width);

        // The switch button reopens the graph's camera on the front lens, and configuredCamera
        // waits for its new session.
        activity.findViewById(R.id.imageViewCameraSwitch).performClick();
        assertEquals("front", configuredCamera().cameraDevice.getId());
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // Pointers come from consecutive x,y pairs, and their ids run 0 to n-1 in that order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = at[i].size = 1;
        }
        // Down time 0, no meta or button state, precision 1, and device id, edge flags, source and
        // flags all 0.
        return MotionEvent.obtain(0, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aTapOnThePreviewFocusesThereAndAPinchZooms() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        new AppFlags(RuntimeEnvironment.getApplication()).setCameraFocus(1);
        MainActivity activity = EngineTestSupport.launchMain();
        Camera2Node camera = configuredCamera();
        TextureView preview = activity.mainLayout.getMainTextureView();

        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart, at a quarter of the width and half the height, make a
        // single tap.
        preview.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 2f));
        preview.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_UP, preview.getWidth() / 4f, preview.getHeight() / 2f));
        MeteringRectangle[] regions = camera.request.get(CaptureRequest.CONTROL_AF_REGIONS);
        // The expected region is 600 by 600, centred on (1000, 1500). That is a quarter across and
        // half down a 4000 by 3000 array, the same width the crop checks use.
        assertEquals(new Rect(700, 1200, 1300, 1800), regions[0].getRect());

        // The second finger goes down at pointer index 1, encoded into the action's index bits.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // later than a double tap
        t += 1000;
        preview.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 200));
        preview.dispatchTouchEvent(touch(t + 10, pointer2Down, 100, 200, 400, 200));
        // Each move pushes both fingers 25 pixels outwards. Their distance goes from 300 through
        // 350, 400 and 450 to 500.
        for (int i = 1; i <= 4; i++) preview.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 100 - 25 * i, 200, 400 + 25 * i, 200));
        Rect crop = camera.request.get(CaptureRequest.SCALER_CROP_REGION);
        // the fingers spread from 350 (when the pinch is recognised) to 500 pixels apart
        assertEquals(4000 * 350 / 500, crop.width(), 10);
        // The zoom crop stays centred on the array at x 2000, even though the fingers are not
        // centred on the preview.
        assertEquals(2000, crop.exactCenterX(), 1);
    }

    @Test
    public void theCameraTakesTheNearestOfferedSizeAndAHighSpeedSessionAbove30Fps() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        // Started without MainActivity; the back camera is the only one registered.
        VLiveComp.startBuiltinCamera();
        configuredCamera();
        assertEquals(2, VLiveComp.getBuiltinCamSizes().size());

        // a new preview size replaces the session on the open camera
        Object first = ((Camera2Node) VLiveComp.builtinCamera).captureSession;
        VLiveComp.setBuiltinCamSize(1280, 720);
        assertTrue(EngineTestSupport.waitFor(2000, () -> ((Camera2Node) VLiveComp.builtinCamera).captureSession != first
                && ((Camera2Node) VLiveComp.builtinCamera).captureSession != null));

        // Each row holds the requested width, the requested height and the expected chosen width.
        // 1600x900 and 4000x3000 both land on 1920, and 640x480 lands on 1280.
        int[][] askedAndGiven = {{1600, 900, 1920}, {640, 480, 1280}, {4000, 3000, 1920}};
        for (int[] sizes : askedAndGiven) {
            VLiveComp.resizeBuiltinCamOnly(sizes[0], sizes[1]);
            // The chosen format is read straight after each call, with no wait.
            assertEquals(sizes[2], VLiveComp.builtinCamera.getCurrentFormat().width);
        }

        VLiveComp.builtinCamera.stop();
        // The format is set between stop and start. At 120 fps, above 30, the request is expected
        // to fix the AE target range at 120 to 120.
        VLiveComp.builtinCamera.setFormat(1280, 720, 120, VideoFormat.FORMAT_MJPEG);
        VLiveComp.builtinCamera.start();
        Camera2Node camera = configuredCamera();
        assertEquals(new Range<>(120, 120), camera.request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
    }

    @Test
    public void whereCamera2IsLegacyOnlyTheLegacyCameraIsOpened() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        CameraCharacteristics legacy = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera2 reports only the legacy hardware level for its single camera.
        shadowOf(legacy).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", legacy);
        Camera.CameraInfo front = new Camera.CameraInfo(), back = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, front);
        // The legacy API lists a front camera at index 0 and a back camera at index 1.
        ShadowCamera.addCameraInfo(1, back);

        VLiveComp.startBuiltinCamera();
        assertTrue(VLiveComp.builtinCamera instanceof FallbackCameraNode);
        // Index 1 is the back camera registered above, so the fallback node opens the back camera
        // through the legacy API.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
