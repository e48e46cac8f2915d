/*
 * Gives a microphone session's held USB device under the name getDevice; everything else comes
 * from UsbMicSession.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * A USB (UAC) microphone as a source of the audio graph; the work is UsbMicSession's.
 */
public class UsbMicNode extends UsbMicSession {
    public UsbMicNode(CameraFiSdk sdk, String name, UsbDeviceMonitor.DeviceInfo info) {
        super(sdk, name, info);
    }

    public UsbDevice getDevice() {
        return getUsbDevice();
    }
}
