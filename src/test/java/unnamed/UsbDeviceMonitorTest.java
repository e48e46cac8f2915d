/*
 * Checks, under Robolectric with the engine started, which UsbDeviceMonitor callbacks arrive and
 * in what order as USB devices come and go. The SDK object is read by reflection from VLiveComp's
 * static nodeContext field, and every callback is recorded as a short string in one list. The
 * monitor is then driven through the shadow UsbManager and app broadcasts: a camera attached and
 * permitted before start, a storage device and a mic attached later, a refused mic permission, and
 * the camera's detach. The final list comparison fixes both which events appear and their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceMonitorTest {

    @After
    public void stopEngine() throws Exception {
        EngineTestSupport.stopEngine();
    }


    @Test
    public void onlyCamerasAndMicsAreReportedAndOnlyThoseAllowedConnect() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        CameraFiSdk sdk = (CameraFiSdk) EngineTestSupport.field(VLiveComp.class, "nodeContext").get(null);
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        final List<String> calls = new ArrayList<>();
        UsbDeviceMonitor devices = UsbDeviceMonitor.create(sdk);
        devices.setCallback(new UsbDeviceMonitor.UsbCallback() {
            public void onRegistered() { calls.add("registered"); }
            public void onAttach(UsbDevice d) { calls.add("attach " + d.getDeviceName()); }
            public void onCancel(UsbDevice d) { calls.add("cancel " + d.getDeviceName()); }
            public void onConnect(UsbDevice d, UsbDeviceMonitor.DeviceInfo info, boolean granted) { calls.add("connect " + d.getDeviceName()); }
            public void onDetach(UsbDevice d) { calls.add("detach " + d.getDeviceName()); }
            public void onDisconnect(UsbDevice d, UsbDeviceMonitor.DeviceInfo info) { calls.add("disconnect " + d.getDeviceName()); }
        });
        // plugged in and allowed before the app started
        UsbDevice camera = EngineTestSupport.usbDevice("cam", UsbConstants.USB_CLASS_VIDEO);
        // The second argument gives the camera permission in the shadow UsbManager, so it already
        // has access when start runs; the expected list then shows "attach cam" and "connect cam"
        // with no permission broadcast between them.
        shadowOf(usb).addOrUpdateUsbDevice(camera, true);
        devices.start();
        // The camera already has permission, so the test expects a direct "connect cam" here and
        // sends no permission answer for it.
        devices.requestPermission(camera);

        UsbDevice storage = EngineTestSupport.usbDevice("disk", UsbConstants.USB_CLASS_MASS_STORAGE);
        UsbDevice mic = EngineTestSupport.usbDevice("mic", UsbConstants.USB_CLASS_AUDIO);
        for (UsbDevice d : new UsbDevice[] {storage, mic}) {
            // Added without permission, so connecting the mic needs the requestPermission call and
            // the answer broadcast below.
            shadowOf(usb).addOrUpdateUsbDevice(d, false);
            // The storage device has no entry in the expected list, so a mass-storage attach must
            // give no callback at all, while the audio-class mic gives "attach mic".
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d));
        }
        // The refusal that follows is sent as the app's own "<package>.USB_PERMISSION" broadcast
        // with EXTRA_PERMISSION_GRANTED false; from it the test expects "cancel mic" and never
        // "connect mic".
        devices.requestPermission(mic);
        // the user refuses
        app.sendBroadcast(new Intent(app.getPackageName() + ".USB_PERMISSION").setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, mic).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        // Unplugging the connected camera is expected to give "disconnect cam" first and then
        // "detach cam".
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        EngineTestSupport.waitFor(0, () -> true);

        assertEquals(Arrays.asList("registered", "attach cam", "connect cam", "attach mic", "cancel mic",
                "disconnect cam", "detach cam"), calls);
    }
}
