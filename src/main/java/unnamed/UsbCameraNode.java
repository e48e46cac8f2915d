package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * A USB (UVC) camera as a source of the video graph. Still to be filled in (issue 7; the SDK-layer
 * counterpart is UsbCameraStream): for now it keeps its device, format and start/stop state.
 */
public class UsbCameraNode extends VideoSourceNode {
    private final DeviceSpec.DeviceInfo info;

    public UsbCameraNode(CameraFiSdk sdk, String name, DeviceSpec.DeviceInfo info) {
        super(sdk, name, "sr-v-ucam");
        this.info = info;
    }

    public UsbDevice getDevice() {
        return info.getDevice();
    }
}
