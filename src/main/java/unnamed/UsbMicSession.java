/*
 * Runs a USB microphone as a graph node. The constructor acquires the device node from the sdk,
 * links it in and keeps a weak reference to its UsbDevice. The listener's onStart acquires and
 * relinks only after an onStop, then starts the device, and onStop unlinks, stops and drops the
 * node. Encoder frames are sent on with a peak-level stat, or with a zero stat and a reused
 * scratch buffer while setSuspended(true) is in force. The match methods compare the held device
 * by identity.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import com.dradalia.camerafi.CameraLog;

import java.lang.ref.WeakReference;

/**
 * Session bound to one USB device's node. The device is held only weakly, so lookups can return
 * null once it has been released.
 */
public class UsbMicSession extends TimedCounter {
    /**
     * Refreshed on every acquire, so it always points at the device of the latest device node.
     */
    private WeakReference<UsbDevice> deviceRef;
    private UsbDeviceNode deviceNode;
    private UsbDeviceMonitor.DeviceInfo deviceInfo;

    /**
     * Read on each encoder frame; set through setSuspended, which returns the old value.
     */
    private boolean suspended = false;
    /**
     * Scratch frame sent in place of real audio while suspended; allocated lazily and kept across
     * frames.
     */
    private byte[] buffer = null;
    private final static String DEVICE_TAG = "sr-a-umic";
    private final MediaNode.Listener listener;

    public UsbMicSession(CameraFiSdk sdk, String name, UsbDeviceMonitor.DeviceInfo deviceInfo) {
        super(sdk, name, UsbMicSession.DEVICE_TAG);

        {
            listener = new MediaNode.Listener() {
                @Override
                public final boolean onStart() {
                    final UsbMicSession self = UsbMicSession.this;
                    // onStop() clears the device node, so a restart acquires and attaches a new one
                    // and refreshes the weak device reference before starting.
                    if (self.deviceNode == null) {
                        // The sdk is passed both as receiver and as argument, as in the
                        // constructor.
                        self.deviceNode = self.sdk.acquireDevice(self.sdk, self.deviceInfo);
                        MediaNode.link(self.deviceNode, self.node);
                        self.deviceRef = new WeakReference<UsbDevice>(self.deviceNode.getDevice());
                    }
                    // The result of startDevice is what onStart reports.
                    return self.sdk.startDevice(self.deviceInfo);
                }

                @Override
                public final void onStop() {
                    final UsbMicSession self = UsbMicSession.this;
                    MediaNode.unlink(self.deviceNode, self.node);
                    self.sdk.stopDevice(self.deviceInfo);
                    // Clearing this is what makes the next onStart() acquire a new device node.
                    self.deviceNode = null;
                }

                @Override
                public final void onFrame(Object buffer, int length, Object codec, Object from) {
                    final UsbMicSession self = UsbMicSession.this;
                    // codec must be a CodecState, or the cast throws ClassCastException.
                    final CodecState state = (CodecState) codec;
                    // Only encoder frames are handled.
                    if (state.isEncoder()) {
                        if (self.suspended) {
                            // Scratch buffer is (re)allocated with 1024 bytes of headroom
                            if (self.buffer == null) {
                                self.buffer = new byte[length + 1024];
                            }
                            // The buffer grows only when it is too small. Length 4000 gives 5024
                            // bytes, a later 5000 reuses it, and 6000 reallocates to 7024.
                            if (self.buffer.length < length) {
                                self.buffer = null;
                                self.buffer = new byte[length + 1024];
                            }
                            // While suspended, a zero stat is recorded and the scratch buffer is
                            // sent on in place of the incoming one.
                            self.recordStat(0, new Object[]{0});
                            self.emitFrame(self.buffer, length, state);
                            return;
                        }
                        // A frame whose buffer is not a byte[] is dropped: it gets no stat and is
                        // not emitted.
                        if (buffer instanceof byte[]) {
                            // The long peak is cast to int, which keeps only its low 32 bits.
                            long value = RecordingUtils.peakLevel((byte[]) buffer, length, state.getBufferSize(), state.getBufferFlags());
                            self.recordStat(0, new Object[]{(int) value});
                            self.emitFrame(buffer, length, state);
                        }
                    }
                }
            };
        }

        // The constructor does the first acquire and link itself, so the listener's onStart
        // acquires again only after an onStop has cleared deviceNode.
        sourceListener = listener;
        this.deviceInfo = deviceInfo;
        // Acquire must come before the weak reference below, which reads the device from this
        // node.
        this.deviceNode = sdk.acquireDevice(sdk, deviceInfo);
        MediaNode.link(this.deviceNode, this);

        this.deviceRef = new WeakReference<UsbDevice>(this.deviceNode.getDevice());
    }

    /**
     * Returns null when no reference was stored (logged) and also when the device has been
     * collected.
     */
    public final UsbDevice getUsbDevice() {
        if (this.deviceRef == null) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mRefUsbDevice=[null]");
            return null;
        } else {
            return deviceRef.get();
        }
    }

    public boolean matchesDevice(UsbDevice device) {
        UsbDevice uDevice = getUsbDevice();
        // Identity comparison. If no device is available, a null argument counts as a match.
        return uDevice == device;
    }

    public boolean matchesInfo(UsbDeviceMonitor.DeviceInfo info) {
        UsbDevice uDevice = getUsbDevice();
        // info must not be null; its device is compared by identity.
        return uDevice == info.getDevice();
    }

    /**
     * Returns the prior state, not the new one.
     */
    public boolean setSuspended(boolean suspended) {
        // Only the flag changes; a kept scratch buffer stays allocated after resuming.
        boolean previousState = this.suspended;
        this.suspended = suspended;
        return previousState;
    }
}
