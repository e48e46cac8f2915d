/*
 * Simulates a USB device with video and audio classes being attached, granted permission, detached
 * and attached again, using Robolectric's shadow UsbManager and system broadcasts while the
 * engine, a built-in back camera and the main activity are running. cameraLayers reads the
 * engine's node list to show which camera nodes are layered, and in what order, so each step can
 * be checked against the stored camera mode. Clicking the mode icon moves through modes 1 to 4,
 * each with its own layout. After each test the AfterEffectViewManager state is cleared and the
 * engine is stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.dradalia.camerafi.black.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbConnectionListenerTest {

    @After
    public void stopEngine() throws Exception {
        new AfterEffectViewManager(RuntimeEnvironment.getApplication()).clearAll();
        EngineTestSupport.stopEngine();
    }


    /**
     * The names of the cameras on the graph's layers, base first.
     */
    private static String cameraLayers() {
        StringBuilder names = new StringBuilder();
        // getNodeAt returns null past the last node, which ends the scan. Only names ending in
        // "_cam" are kept, and a stopped one is marked "(stopped)".
        for (int i = 0; VLiveComp.getNodeAt(i) != null; i++) {
            MediaNode node = (MediaNode) VLiveComp.getNodeAt(i);
            if (node.getName().endsWith("_cam")) names.append(node.getName()).append(node.isRunning() ? " " : "(stopped) ");
        }
        return names.toString().trim();
    }

    private static void plugIn(UsbDevice device) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is listed without permission, so the attach broadcast alone does not make it
        // the USB camera.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // The condition is never true, so the call waits out its whole timeout while the broadcast
        // is handled.
        EngineTestSupport.waitFor(200, () -> false);
    }

    /** The user allows the app to use the device. */
    private static void allow(UsbDevice device) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        // The reply is addressed to this package under its "<package>.USB_PERMISSION" action and
        // carries the device with permission granted, as the answer to a permission request would.
        app.sendBroadcast(new Intent(app.getPackageName() + ".USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    @Test
    public void aUsbCameraPluggedInOpensWithItsMicInTheStoredModeTheModeIconCyclesTheLayoutsAndUnpluggingReturnsToTheBuiltInCamera() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        EngineTestSupport.addCamera("back", CameraCharacteristics.LENS_FACING_BACK);
        Application app = RuntimeEnvironment.getApplication();
        // Mode 1 is stored before launch, so it is the mode applied once the USB camera connects.
        new AppFlags(app).setCameraMode(1);
        MainActivity activity = EngineTestSupport.launchMain();
        assertEquals("builtin_cam", cameraLayers());

        UsbDevice device = EngineTestSupport.usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VIDEO, UsbConstants.USB_CLASS_AUDIO);
        plugIn(device);
        // Before permission is given, the attached device is not yet treated as the USB camera.
        assertFalse(VLiveComp.isUsbCamDevice(device));
        allow(device);
        // stored mode 1: the USB camera is the base layer; the connect's thread links the mic last
        assertTrue(EngineTestSupport.waitFor(20000, () -> VLiveComp.isUsbMicDevice(device) && VLiveComp.getAudioNode(1) != null
                && activity.mainLayout.cameraModeIcon.getVisibility() == View.VISIBLE && cameraLayers().equals("usb_cam builtin_cam")));
        assertTrue(VLiveComp.isUsbCamDevice(device));
        // the built-in mic is node 0, started with the main screen
        assertEquals("usb_mic", ((MediaNode) VLiveComp.getAudioNode(1)).getName());

        // modes 2, 3, 4 and 1 from the stored mode 1
        String[] layouts = {"builtin_cam usb_cam", "usb_cam", "builtin_cam", "usb_cam builtin_cam"};
        for (int i = 0; i < 4; i++) {
            activity.mainLayout.cameraModeIcon.performClick();
            // The stored mode goes 2, 3, 4, 1 as i goes 0 to 3; for example, i = 3 gives 4 % 4 + 1
            // = 1.
            assertEquals((i + 1) % 4 + 1, new AppFlags(app).getCameraMode());
            assertEquals(layouts[i], cameraLayers());
            // The USB camera counts as selected exactly when it is the base, first-listed layer.
            assertEquals(layouts[i].startsWith("usb"), VLiveComp.isUsbCamSelected());
        }

        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        EngineTestSupport.waitFor(200, () -> false);
        // Detaching leaves only the built-in camera running, removes the USB mic node and hides
        // the mode icon.
        assertEquals("builtin_cam", cameraLayers());
        assertTrue(VLiveComp.isBuiltinCamSelected());
        assertEquals(null, VLiveComp.getAudioNode(1));
        assertEquals(View.INVISIBLE, activity.mainLayout.cameraModeIcon.getVisibility());

        // plugged in again, the icon shows and works
        plugIn(device);
        allow(device);
        assertTrue(EngineTestSupport.waitFor(20000, () -> activity.mainLayout.cameraModeIcon.getVisibility() == View.VISIBLE
                && cameraLayers().equals("usb_cam builtin_cam")));
        // The loop left the stored mode at 1, so one click gives the mode 2 layout again.
        activity.mainLayout.cameraModeIcon.performClick();
        assertEquals("builtin_cam usb_cam", cameraLayers());
    }
}
