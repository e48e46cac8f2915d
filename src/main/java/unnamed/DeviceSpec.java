package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds USB cameras (an interface of class video) and microphones (class audio) and reports them to
 * a callback. Still to be filled in (issue 7): for now it lists the attached devices and tells
 * their kind, and reports only devices whose permission is already granted, when asked for it.
 */
public class DeviceSpec {
    private final UsbManager usbManager;
    private UsbCallback callback;

    private DeviceSpec(CameraFiSdk sdk) {
        usbManager = (UsbManager) sdk.getAppContext().getSystemService(Context.USB_SERVICE);
    }

    public static DeviceSpec create(CameraFiSdk sdk) {
        return new DeviceSpec(sdk);
    }

    public void setCallback(UsbCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null) callback.onRegistered();
    }

    public void release() {
        callback = null;
    }

    public boolean isCamera(UsbDevice device) {
        return hasInterface(device, UsbConstants.USB_CLASS_VIDEO);
    }

    public boolean isMicrophone(UsbDevice device) {
        return hasInterface(device, UsbConstants.USB_CLASS_AUDIO);
    }

    private static boolean hasInterface(UsbDevice device, int usbClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == usbClass) return true;
        }
        return false;
    }

    /**
     * The attached devices, as UsbDevice.
     */
    public List getDeviceList() {
        return new ArrayList<>(usbManager.getDeviceList().values());
    }

    public static String getDeviceName(UsbDevice device) {
        return device.getProductName() != null ? device.getProductName() : device.getDeviceName();
    }

    public void requestPermission(UsbDevice device) {
        if (callback != null && usbManager.hasPermission(device)) {
            callback.onConnect(device, new DeviceInfo(device), true);
        }
    }

    /**
     * The form for Android before 9; the time limit is not used yet.
     */
    public void requestPermission(UsbDevice device, int timeoutMs) {
        requestPermission(device);
    }

    /**
     * Identifies an attached device; equal for the same device.
     */
    public static class DeviceInfo {
        private final UsbDevice device;

        public DeviceInfo(UsbDevice device) {
            this.device = device;
        }

        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public boolean equals(Object that) {
            return that instanceof DeviceInfo && ((DeviceInfo) that).device.equals(device);
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }
    }

    public interface UsbCallback {
        void onRegistered();

        void onAttach(UsbDevice device);

        void onCancel(UsbDevice device);

        void onConnect(UsbDevice device, DeviceInfo info, boolean hasPermission);

        void onDetach(UsbDevice device);

        void onDisconnect(UsbDevice device, DeviceInfo info);
    }
}
