package unnamed;

import android.hardware.usb.UsbDevice;
import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * The USB device behind a USB camera or microphone node, shared through CameraFiSdk, which starts
 * and stops it by reference count. Still to be filled in (issue 7): for now it opens no device; it
 * keeps the requested format as the active one, the control values set and its start/stop state.
 */
public class Scheduler extends EventType {
    private final DeviceSpec.DeviceInfo info;
    private final SparseIntArray controls = new SparseIntArray();
    private VideoFormat activeFormat;
    private boolean suspended;

    public Scheduler(CameraFiSdk sdk, String name, DeviceSpec.DeviceInfo info) {
        super(sdk, name, "sr-usbdev");
        this.info = info;
    }

    public UsbDevice getDevice() {
        return info.getDevice();
    }

    /**
     * While suspended the device sends no frames.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * The formats the device offers; none while no device is open.
     */
    public ArrayList getFormats() {
        return new ArrayList();
    }

    public void requestFormat(int width, int height, int fps, int format) {
        VideoFormat requested = new VideoFormat();
        requested.width = width;
        requested.height = height;
        requested.frameRate = fps;
        requested.format = format;
        activeFormat = requested;
    }

    public VideoFormat getActiveFormat() {
        return activeFormat;
    }

    /**
     * The control's possible values, copied to values; returns their count.
     */
    public int getControlValues(int[] values, int type) {
        return 0;
    }

    /**
     * The control's minimum, maximum and step, copied to range; returns their count.
     */
    public int getControlRange(int[] range, int type) {
        return 0;
    }

    public int getControlValue(int type, int defaultValue) {
        return controls.get(type, defaultValue);
    }

    public int getControlMax(int type) {
        return 0;
    }

    public int getControlMin(int type) {
        return 0;
    }

    /**
     * @return 0 when set.
     */
    public int setControlValue(int type, int value) {
        controls.put(type, value);
        return 0;
    }
}
