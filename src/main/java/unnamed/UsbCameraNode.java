/*
 * Exposes two UsbCameraStream operations under public names: setFormat forwards to configure, and
 * getDevice forwards to getUsbDevice. It adds no state.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

/**
 * A USB (UVC) camera as a source of the video graph; the work is UsbCameraStream's.
 */
public class UsbCameraNode extends UsbCameraStream {
    public UsbCameraNode(CameraFiSdk sdk, String name, UsbDeviceMonitor.DeviceInfo info) {
        super(sdk, name, info);
    }

    /**
     * @param format {@link VideoFormat#FORMAT_MJPEG} or {@link VideoFormat#FORMAT_YUYV}.
     */
    public void setFormat(int width, int height, int fps, int format) {
        configure(width, height, fps, format);
    }

    public UsbDevice getDevice() {
        return getUsbDevice();
    }
}
