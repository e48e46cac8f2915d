package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * A USB (UAC) microphone as a source of the audio graph. Still to be filled in (issue 7; the
 * SDK-layer counterpart is UsbCameraSession): for now it keeps its device and start/stop state and
 * sends no PCM.
 */
public class UsbMicNode extends EventType {
    private final DeviceSpec.DeviceInfo info;

    public UsbMicNode(CameraFiSdk sdk, String name, DeviceSpec.DeviceInfo info) {
        super(sdk, name, "sr-a-umic");
        this.info = info;
    }

    public UsbDevice getDevice() {
        return info.getDevice();
    }
}
