/*
 * One BroadcastReceiver handles attach, detach and the app's own permission-answer action, and it
 * keeps two maps keyed by device name. The initial scan and attach broadcasts go through
 * onAttached, which drops repeats. Permission answers and requestPermission end in connect, which
 * stores a DeviceInfo and reports onConnect, and detach removes the device from both maps.
 * setCallback must come before start, or the onRegistered and initial onAttach calls reach no one.
 * release undoes start and forgets the callback.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds USB cameras (an interface of class video) and microphones (class audio) and reports them to
 * a callback: attached (also those already attached when it starts), connected once the user has
 * granted access (or cancelled), and disconnected and detached when unplugged. A device is always
 * handed to the callback as the same UsbDevice object, however the system delivers it.
 */
public class UsbDeviceMonitor {
    private final Context context;
    private final UsbManager usbManager;
    /**
     * The action is the package name plus .USB_PERMISSION, so it belongs to this app. The receiver
     * listens for it and requestPermission asks for it.
     */
    private final String permissionAction;
    private UsbCallback callback;
    private boolean registered;
    /**
     * By device name: the attached devices as first seen, and the connected ones.
     */
    private final Map<String, UsbDevice> attached = new HashMap<>();
    private final Map<String, DeviceInfo> connected = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // The callback is read once, so a whole broadcast reports to a single callback. With
            // no callback the broadcast is dropped and the maps stay unchanged.
            UsbCallback target = callback;
            if (device == null || target == null) return;
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                onAttached(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // The device is swapped for the object first seen at attach, so the callback gets
                // the same UsbDevice it was given in onAttach.
                device = known(device);
                attached.remove(device.getDeviceName());
                DeviceInfo info = connected.remove(device.getDeviceName());
                // onDisconnect comes only for a device that went through connect, and always
                // before onDetach.
                if (info != null) target.onDisconnect(device, info);
                target.onDetach(device);
            } else if (permissionAction.equals(intent.getAction())) {
                device = known(device);
                // Either the answer's granted extra or a permission the device already has counts
                // as granted.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) || usbManager.hasPermission(device)) {
                    connect(device);
                } else {
                    target.onCancel(device);
                }
            }
        }
    };

    private UsbDeviceMonitor(CameraFiSdk sdk) {
        context = sdk.getAppContext();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        permissionAction = context.getPackageName() + ".USB_PERMISSION";
    }

    public static UsbDeviceMonitor create(CameraFiSdk sdk) {
        return new UsbDeviceMonitor(sdk);
    }

    public void setCallback(UsbCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts listening, reports onRegistered, then the cameras and microphones already attached.
     */
    public void start() {
        // The flag keeps start from registering the receiver twice, which would deliver every
        // broadcast twice. A repeated start still reports onRegistered and rescans.
        if (!registered) {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(permissionAction);
            // From Android 13, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED means
            // other apps cannot send to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
        if (callback != null) callback.onRegistered();
        // Devices already plugged in send no attach broadcast, so they are reported here.
        // onAttached skips names it already holds, so a second start reports nothing twice.
        for (Object device : getDeviceList()) onAttached((UsbDevice) device);
    }

    public void release() {
        if (registered) context.unregisterReceiver(receiver);
        registered = false;
        // With the callback nulled, the receiver returns early on any broadcast that still
        // arrives.
        callback = null;
        attached.clear();
        connected.clear();
    }

    private UsbDevice known(UsbDevice device) {
        UsbDevice first = attached.get(device.getDeviceName());
        // Falls back to the given object when the device was not seen at attach.
        return first != null ? first : device;
    }

    private void onAttached(UsbDevice device) {
        // The map records every attached device, but only cameras and microphones are reported.
        if (attached.containsKey(device.getDeviceName())) return;
        attached.put(device.getDeviceName(), device);
        if (callback != null && (isCamera(device) || isMicrophone(device))) callback.onAttach(device);
    }

    private void connect(UsbDevice device) {
        DeviceInfo info = new DeviceInfo(device);
        // Replaces any earlier DeviceInfo stored under the same name. hasPermission is always
        // passed as true.
        connected.put(device.getDeviceName(), info);
        if (callback != null) callback.onConnect(device, info, true);
    }

    public boolean isCamera(UsbDevice device) {
        return hasInterface(device, UsbConstants.USB_CLASS_VIDEO);
    }

    public boolean isMicrophone(UsbDevice device) {
        return hasInterface(device, UsbConstants.USB_CLASS_AUDIO);
    }

    private static boolean hasInterface(UsbDevice device, int usbClass) {
        // One interface of the class is enough, so a device with both video and audio interfaces
        // counts as a camera and as a microphone.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == usbClass) return true;
        }
        return false;
    }

    /**
     * The attached devices, as UsbDevice.
     */
    public List getDeviceList() {
        // A new list holding the system's current values; changes to it do not reach the
        // UsbManager's map.
        return new ArrayList<>(usbManager.getDeviceList().values());
    }

    public static String getDeviceName(UsbDevice device) {
        // The product name when the device reports one, otherwise the system's device path name.
        return device.getProductName() != null ? device.getProductName() : device.getDeviceName();
    }

    /**
     * Connects a device the app may already use; otherwise asks the user, whose answer comes back
     * as a broadcast.
     */
    public void requestPermission(UsbDevice device) {
        device = known(device);
        // A device that already has permission connects at once, without asking the user.
        if (usbManager.hasPermission(device)) {
            connect(device);
            return;
        }
        // setPackage makes the answer an explicit broadcast delivered only to this app.
        Intent answer = new Intent(permissionAction).setPackage(context.getPackageName());
        // mutable, so that the system can add the device and the user's answer
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        try {
            // The answer arrives in the receiver's permission branch, with the device and the
            // granted flag as extras.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, answer, flags));
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
        }
    }

    /**
     * The form for Android before 9; the system gives no time limit, so it is not used.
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
            // Equality and the hash both defer to the UsbDevice, so two infos for the same device
            // match as map keys.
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
