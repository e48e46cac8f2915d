package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * A USB (UAC) microphone as a source of the audio graph; the work is UsbCameraSession's.
 */
public class UsbMicNode extends UsbCameraSession {
    public UsbMicNode(CameraFiSdk sdk, String name, DeviceSpec.DeviceInfo info) {
        super(sdk, name, info);
    }

    public UsbDevice getDevice() {
        return getUsbDevice();
    }
}
