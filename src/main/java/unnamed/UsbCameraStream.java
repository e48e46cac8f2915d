/*
 * Wraps a USB camera device node as a texture source. The constructor acquires the node from the
 * SDK, links this stream below it, and forwards the node's events through dispatchEvent(). Format
 * requests are stored locally and passed to the node. After onStop() drops the node, onStart()
 * acquires it again, replays the stored request, and forces a device restart when the format
 * changed. It then starts the device and announces the input surface with the node's active
 * format. Incoming frames are re-emitted with a copied codec state and drawn as bitmaps onto the
 * output surface while active. Preview children toggle suspension, and surface events go to the
 * node first.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.Surface;

import com.dradalia.camerafi.CameraLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UsbCameraStream extends TextureSource {
	public static final int MODE_PREVIEW = 1;
	public static final int MODE_CAPTURE = 2;
	public static final int MODE_RECORD = 3;
	public static final int MODE_STILL = 9;

	private static final String TAG = "sr-v-ucam";
	/**
	 * Suspension wanted by preview children. It is kept here so it outlives the device node, which
	 * is dropped on every stop.
	 */
	private boolean paused = false;
	private UsbDeviceMonitor.DeviceInfo usbDeviceInfo;
	private Surface inputSurface;
	/**
	 * Weak, so getUsbDevice() returns null once the device object has been collected.
	 */
	private WeakReference usbDeviceRef;
	private VideoFormat requestedFormat;
	/**
	 * Format last replayed in onStart(). It is compared against requestedFormat to decide whether
	 * the device must be restarted.
	 */
	private VideoFormat appliedFormat;
	private UsbDeviceNode deviceNode;

	public UsbCameraStream(CameraFiSdk sdk, String id, UsbDeviceMonitor.DeviceInfo deviceInfo) {
		super(sdk, id, TAG);

		sourceListener = childListener;
		surfaceListener = surfaceCallback;

		usbDeviceInfo = deviceInfo;
		deviceNode = sdk.acquireDevice(sdk, deviceInfo);

		MediaNode.link(deviceNode, this);
		usbDeviceRef = new WeakReference(deviceNode.getDevice());

		deviceNode.setObserver(usbEventListener);
	}

	/**
	 * Goes straight to the node without updating paused, so once the node is acquired again on the
	 * next start the paused field decides suspension instead.
	 */
	public void setPaused(boolean flag) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}

		deviceNode.setSuspended(flag);
	}

	@Override
	public ArrayList getSupportedFormats() {
		CameraLog.traceStart(CameraLog.getMethodName(getLogTag()));
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			// Null between onStop() and the next onStart(), because the node is dropped on stop.
			return null;
		}

		return deviceNode.getFormats();
	}

	@Override
	public void configure(int width, int height, int frameRate, int format) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}

		// A copy is kept so that onStart() can replay the request after the node has been acquired
		// again.
		requestedFormat = new VideoFormat();
		requestedFormat.width = width;
		requestedFormat.height = height;
		requestedFormat.frameRate = frameRate;
		requestedFormat.format = format;

		deviceNode.requestFormat(width, height, frameRate, format);
	}

	@Override
	public void setFormat(VideoFormat format) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return;
		}

		// Fields are copied, so later changes to the caller's object do not alter the stored
		// request.
		requestedFormat = new VideoFormat();
		requestedFormat.width = format.width;
		requestedFormat.height = format.height;
		requestedFormat.frameRate = format.frameRate;
		requestedFormat.format = format.format;

		deviceNode.requestFormat(format.width, format.height, format.frameRate, format.format);
	}

	@Override
	public VideoFormat getCurrentFormat() {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return null;
		}

		// Reports what the node has actually applied, which can differ from requestedFormat.
		return deviceNode.getActiveFormat();
	}

	public final UsbDevice getUsbDevice() {
		if (usbDeviceRef == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mRefUsbDevice=[null]");
			return null;
		}

		return (UsbDevice)usbDeviceRef.get();
	}

	public boolean isUsbDevice(UsbDevice device) {
		UsbDevice current = getUsbDevice();
		// Compared by reference, so an equal but distinct UsbDevice object does not match.
		return current == device;
	}

	public boolean matchesDevice(UsbDeviceMonitor.DeviceInfo deviceInfo) {
		UsbDevice current = getUsbDevice();
		// The comparison is by reference. Once the weak reference has cleared, this is true only
		// if getDevice() also returns null.
		return current == deviceInfo.getDevice();
	}

	public int getControlValues(int[] arr, int type) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}

		return deviceNode.getControlValues(arr, type);
	}

	public int getControlRange(int[] range, int type) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}

		return deviceNode.getControlRange(range, type);
	}

	public int getControlValue(int type, int defaultValue) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			// With no node this returns 0, not defaultValue.
			return 0;
		}

		return deviceNode.getControlValue(type, defaultValue);
	}

	public int getControlMax(int type) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}

		return deviceNode.getControlMax(type);
	}

	public int setControlValue(int type, int value) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}

		return deviceNode.setControlValue(type, value);
	}

	public int getControlMin(int type) {
		if (deviceNode == null) {
			CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - mUsbDev=[null]");
			return 0;
		}

		return deviceNode.getControlMin(type);
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture sTexture) {
		super.setSurfaceTexture(sTexture);

		// Without a stored request no surface is made here, and onStart() later creates one sized
		// to the active format.
		if (requestedFormat != null) {
			sTexture.setDefaultBufferSize(requestedFormat.width, requestedFormat.height);
			surface = new Surface(sTexture);
		}
	}

	@Override
	public void setActive(boolean flag) {
		super.setActive(flag);
		// Deactivating releases the output surface, and onFrame() stops drawing once isActive() is
		// false.
		if (!flag)
			releaseSurface();
	}

	private final EventCallback usbEventListener = new EventCallback() {
		@Override
		public final void onEvent(final MediaNode node, final int event, final Object...args) {
			// Forwards every device event.
			dispatchEvent(event, args);
		}
	};

	private final MediaNode.Listener childListener = new MediaNode.Listener() {
		@Override
		public final boolean onStart() {
			// deviceNode is cleared on stop, so it has to be acquired again before reuse
			if (deviceNode == null) {
				deviceNode = sdk.acquireDevice(sdk, usbDeviceInfo);
				MediaNode.link(deviceNode, node);
				deviceNode.setObserver(usbEventListener);
				usbDeviceRef = new WeakReference(deviceNode.getDevice());

				if (requestedFormat != null) {
					// Replays the stored request on the newly acquired node.
					deviceNode.requestFormat(requestedFormat.width, requestedFormat.height, requestedFormat.frameRate, requestedFormat.format);

					// reset usb camera
					if (sdk.getRefCount(usbDeviceInfo) > 0 &&
							(appliedFormat == null || appliedFormat.width != requestedFormat.width || appliedFormat.height != requestedFormat.height || appliedFormat.frameRate != requestedFormat.frameRate || appliedFormat.format != requestedFormat.format)) {
						sdk.stopDeviceForcibly(usbDeviceInfo);
						sdk.startDeviceForcibly(usbDeviceInfo);
					}

					if (appliedFormat == null)
						appliedFormat = new VideoFormat();

					// Recorded even when no restart took place, so an identical request on the
					// next start causes no restart.
					appliedFormat.width = requestedFormat.width;
					appliedFormat.height = requestedFormat.height;
					appliedFormat.frameRate = requestedFormat.frameRate;
					appliedFormat.format = requestedFormat.format;
				}

				// Reapplies a pause that was set while deviceNode was null.
				deviceNode.setSuspended(paused);
			}

			// Started before the announcement so the node can already report an active format.
			boolean started = sdk.startDevice(usbDeviceInfo);

			int preFlag = getFlags();
			setFlags(preFlag | 2);
			// The surface is announced only once the device reports an active format, which a
			// device that did not start or offers no format lacks.
			if (inputSurface != null && deviceNode.getActiveFormat() != null) {
				CodecState codecState = obtainCodecState();

				codecState.setConfigWidth(deviceNode.getActiveFormat().width);
				codecState.setConfigHeight(deviceNode.getActiveFormat().height);
				codecState.setConfigFrameRate(deviceNode.getActiveFormat().frameRate);
				codecState.setTimestamp(RecordingUtils.currentTimestamp());
				emitFrame(inputSurface, 0, codecState);

				if (surfaceTexture != null) {
					// The output surface is rebuilt at the active size, so drawn bitmaps map one
					// to one onto its buffer.
					surfaceTexture.setDefaultBufferSize(deviceNode.getActiveFormat().width, deviceNode.getActiveFormat().height);
					surface = new Surface(surfaceTexture);
				}
			}

			setFlags(preFlag);

			// Returns the device start result, even when no surface was announced.
			return started;
		}

		@Override
		public final void onStop() {
			// Unlinked and dropped so the next onStart() acquires and links a fresh node.
			MediaNode.unlink(deviceNode, node);
			sdk.stopDevice(usbDeviceInfo);
			deviceNode = null;

			if (surface != null) {
				try {
					Canvas canvas = null;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						canvas = surface.lockHardwareCanvas();
					}
					else {
						canvas = surface.lockCanvas(null);
					}
					// Clearing to transparent before release keeps the last camera frame from
					// staying on screen. Any failure while locking or posting is only printed.
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					surface.unlockCanvasAndPost(canvas);
					surface.release();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// Released, so onFrame() draws nothing until onStart() makes a new one.
				surface = null;
			}
		}

		@Override
		public final void onChildAdded(Object child) {
			if (child instanceof PreviewEvent) {
				if (paused)
					return;

				// Repeated preview additions are ignored because of the check above. If deviceNode
				// is null, onStart() applies the pause later.
				paused = true;

				if (deviceNode != null)
					deviceNode.setSuspended(paused);
			}
		}

		@Override
		public final void onChildRemoved(Object child) {
			if (child instanceof PreviewEvent) {
				if (!paused)
					return;

				// Removing a preview child resumes the device, and a repeated removal is ignored.
				paused = false;

				if (deviceNode != null)
					deviceNode.setSuspended(paused);
			}
		}

		@Override
		public final void onFrame(final Object frame, final int size, final Object state, final Object from) {
			Canvas canvas;
			// Frames without a state are dropped: nothing is emitted and nothing is drawn.
			if (state != null) {
				// Values are copied into this stream's own codec state, so downstream nodes never
				// receive the sender's state object.
				CodecState codecState = obtainCodecState();
				CodecState incoming = (CodecState) state;
				codecState.setConfigWidth(incoming.getConfigWidth());
				codecState.setConfigHeight(incoming.getConfigHeight());
				codecState.setConfigLevel(incoming.getConfigLevel());
				codecState.setConfigFrameRate(incoming.getConfigFrameRate());
				codecState.setTimestamp(incoming.getTimestamp());

				emitFrame(frame, size, codecState);

				if (isActive() && surface != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						canvas = surface.lockHardwareCanvas();
					}
					else {
						canvas = surface.lockCanvas(null);
					}
				}
				else
					canvas = null;

				if (canvas != null) {
					// The frame must be a Bitmap here. It is drawn unscaled at the top-left
					// corner.
					canvas.drawBitmap((Bitmap) frame, 0, 0, null);
					surface.unlockCanvasAndPost(canvas);
				}
			}
		}
	};

	private MediaNode.SurfaceCallback surfaceCallback = new MediaNode.SurfaceCallback() {
		@Override
		public void onSurfaceCreated(Object from, Object surface) {
			// Each surface event goes to the device node first, then gets local handling.
			if (deviceNode != null && deviceNode.surfaceListener != null)
				deviceNode.surfaceListener.onSurfaceCreated(node, surface);
		}

		@Override
		public void onSurfaceChanged(Object from, Object surface, int width, int height) {
			if (deviceNode != null && deviceNode.surfaceListener != null)
				deviceNode.surfaceListener.onSurfaceChanged(node, surface, width, height);

			// Non-Surface objects still reach the node above but are not stored here.
			if (!(surface instanceof Surface)) {
				return;
			}
			else {
				inputSurface = (Surface)surface;
				// When not running nothing is emitted, and onStart() makes the announcement
				// instead.
				if (isRunning()) {
					CodecState codecState = obtainCodecState();
					if (deviceNode.getActiveFormat() != null) {
						codecState.setConfigWidth(deviceNode.getActiveFormat().width);
						codecState.setConfigHeight(deviceNode.getActiveFormat().height);
						codecState.setConfigFrameRate(deviceNode.getActiveFormat().frameRate);
					}
					else {
						try {
							// Falls back to the first supported format. If the list is empty or
							// null, the exception is printed and the config fields keep whatever
							// obtainCodecState() returned, yet the frame is still emitted.
							VideoFormat firstFormat = (VideoFormat) deviceNode.getFormats().get(0);
							codecState.setConfigWidth(firstFormat.width);
							codecState.setConfigHeight(firstFormat.height);
							codecState.setConfigFrameRate(firstFormat.frameRate);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					codecState.setTimestamp(RecordingUtils.currentTimestamp());
					emitFrame(inputSurface, 0, codecState);
				}
			}
		}

		@Override
		public void onSurfaceDestroyed(Object from, Object surface) {
			if (deviceNode != null && deviceNode.surfaceListener != null)
				deviceNode.surfaceListener.onSurfaceDestroyed(node, surface);

			// Cleared only when the destroyed surface is the one currently held.
			if (inputSurface == surface) {
				inputSurface = null;
			}
		}
	};
}
