/*
 * Checks a UsbCameraNode and a UsbMicNode built over one device that has both the video and the
 * audio class. First a table of requested formats goes through the camera's setFormat, and each
 * current format is compared as "width x height @ fps / format". Then both nodes are linked to an
 * anonymous MediaNode sink whose onFrame records the source name with either the PCM byte count or
 * the codec's configured size. Both nodes are started, and the test waits up to two seconds for
 * one entry from each.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDeviceNodeTest {

    @After
    public void stopEngine() throws Exception {
        EngineTestSupport.stopEngine();
    }


    @Test
    public void theUsbCameraTakesTheNearestFormatOfferedAndCameraAndMicDeliverAtTheirFormats() throws Exception {
        EngineTestSupport.startEngine(RuntimeEnvironment.getApplication());
        // The SDK object is taken by reflection from VLiveComp's static nodeContext field, which
        // the started engine fills.
        CameraFiSdk sdk = (CameraFiSdk) EngineTestSupport.field(VLiveComp.class, "nodeContext").get(null);
        UsbDevice device = EngineTestSupport.usbDevice("cam", UsbConstants.USB_CLASS_VIDEO, UsbConstants.USB_CLASS_AUDIO);
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbDeviceMonitor.DeviceInfo info = new UsbDeviceMonitor.DeviceInfo(device);
        UsbCameraNode camera = new UsbCameraNode(sdk, "usb_cam", info);
        UsbMicNode mic = new UsbMicNode(sdk, "usb_mic", info);

        int mjpeg = VideoFormat.FORMAT_MJPEG, yuyv = VideoFormat.FORMAT_YUYV;
        // asked width, height, fps, format; then given
        int[][] askedAndGiven = {{1280, 720, 30, mjpeg, 1280, 720, 30, mjpeg}, {800, 600, 30, mjpeg, 1280, 720, 30, mjpeg},
                {1920, 1080, 30, yuyv, 1280, 720, 10, yuyv}, {3840, 2160, 60, mjpeg, 1920, 1080, 30, mjpeg},
                {640, 480, 30, 0, 640, 480, 30, mjpeg}};
        // The table's rows expect 800x600 MJPEG to come back as 1280x720, 1920x1080 YUYV as
        // 1280x720 at 10 fps, 3840x2160 at 60 as 1920x1080 at 30, and format 0 at 640x480 as
        // MJPEG.
        for (int[] f : askedAndGiven) {
            camera.setFormat(f[0], f[1], f[2], f[3]);
            VideoFormat given = camera.getCurrentFormat();
            assertEquals(f[4] + "x" + f[5] + "@" + f[6] + "/" + f[7], given.width + "x" + given.height + "@" + given.frameRate + "/" + given.format);
        }

        final List<String> received = new CopyOnWriteArrayList<>();
        MediaNode sink = new MediaNode(sdk, "sink", "sink") {
            @Override
            protected void onFrame(Object frame, int size, CodecState state, MediaNode from) {
                // A byte[] frame is read as mic PCM and logged with its size; any other frame is
                // logged with the configured size of its CodecState.
                received.add(from.getName() + (frame instanceof byte[] ? " pcm " + size : " " + state.getConfigWidth() + "x" + state.getConfigHeight()));
            }
        };
        MediaNode.link(camera, sink);
        MediaNode.link(mic, sink);
        camera.start();
        // The expected entries follow from the code above: 640x480 is the last format the table
        // sets, and 441 samples × 2 channels × 2 bytes gives 1764 bytes of PCM.
        mic.start();
        // 10 ms of 16-bit stereo at 44.1 kHz
        assertTrue(EngineTestSupport.waitFor(2000, () -> received.contains("usb_cam 640x480") && received.contains("usb_mic pcm 1764")));
        // Both nodes are released before the @After step stops the engine.
        camera.release(false);
        mic.release(false);
    }
}
