/*
 * Sends a diagnostic log over HTTP on a separate request thread. The log holds the device's model,
 * maker, Android and kernel versions, plus the USB device's vendor and product IDs when one is
 * given. A two-digit event code is prefixed, and the text is wrapped by LogPayloadBuilder and
 * encoded by PayloadEncoder into the request.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDevice;
import android.os.Build;

public class UsbLogger {
    public static void logUsbEvent(int code, UsbDevice device) {
        String message = collectDeviceInfo();
        if (device != null) {
            // IDs print as four hex digits; vendor 4660 and product 1 give 0x1234|0x0001.
            String usbInfo = String.format("0x%04X|0x%04X", device.getVendorId(), device.getProductId());
            message = String.format("%s|%s", message, usbInfo);
        }
        sendLog(code, message);
    }

    @SuppressLint("DefaultLocale")
    private static void sendLog(int code, String message) {
        String logUrl = String.format("http://support.example/app/log.php?info=%s",
                PayloadEncoder.encode(new LogPayloadBuilder("Camera")
                        .build(String.format("%02d|%s", code, message))));
        UrlRequestThread requestThread = new UrlRequestThread(logUrl);
        requestThread.start();
    }

    private static String collectDeviceInfo() {
        String message = "";
        message += String.format("Model : %s(%s)\n", android.os.Build.MODEL, Build.PRODUCT);
        message += String.format("Manufacturer : %s\n", Build.MANUFACTURER);
        message += String.format("Android version : %s\n", Build.VERSION.RELEASE);
        message += String.format("Kernel version : %s(%s)\n", System.getProperty("os.version"), Build.VERSION.INCREMENTAL);
        return message;
    }
}
