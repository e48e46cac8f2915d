/*
 * Each format query and onStart open the driver. onStart chooses a video format and starts the
 * driver with a FrameSink. The sink draws each picture into the current surface, refills the
 * shared CodecState objects and hands each frame to the sinks of the matching type. A
 * SurfaceCallback set in the constructor keeps the surface field current. Control values are kept
 * only in a local SparseIntArray.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.util.SparseIntArray;
import android.view.Surface;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The USB device behind a USB camera or microphone node, shared through CameraFiSdk, which starts
 * and stops it by reference count. It opens the device through the UVC/UAC driver, offers its
 * formats (video sorted by VideoFormatComparator, audio by AudioFormatComparator), and while
 * running draws each picture into the surface its camera node forwards from the graph and hands
 * pictures to the camera nodes (TextureSource) and PCM to the microphone nodes (TimedCounter)
 * linked from it. While suspended it hands on nothing.
 */
public class UsbDeviceNode extends MediaNode {
    private final UsbDeviceMonitor.DeviceInfo info;
    /**
     * Holds the values stored by setControlValue, keyed by control type; nothing here sends them
     * to the device.
     */
    private final SparseIntArray controls = new SparseIntArray();
    private final UvcDriver driver;
    private VideoFormat activeFormat;
    /**
     * The field is volatile, so a change made on another thread is seen by the frame callbacks at
     * the next frame.
     */
    private volatile boolean suspended;
    private volatile Surface surface;
    /**
     * Each stream has one CodecState, refilled and handed on for every frame.
     */
    private final CodecState videoState = new CodecState(false);
    private final CodecState audioState = new CodecState(true);

    public UsbDeviceNode(CameraFiSdk sdk, String name, UsbDeviceMonitor.DeviceInfo info) {
        super(sdk, name, "sr-usbdev");
        this.info = info;
        driver = new UvcDriver(sdk.getAppContext(), info.getDevice());
        surfaceListener = new SurfaceCallback() {
            @Override
            public void onSurfaceCreated(Object from, Object newSurface) {
                surface = (Surface) newSurface;
            }

            @Override
            public void onSurfaceChanged(Object from, Object newSurface, int width, int height) {
                surface = (Surface) newSurface;
            }

            @Override
            public void onSurfaceDestroyed(Object from, Object oldSurface) {
                // The field is cleared only when the destroyed surface is the current one, so a
                // late destroy of an older surface does not drop a newer one.
                if (surface == oldSurface) surface = null;
            }
        };
    }

    public UsbDevice getDevice() {
        return info.getDevice();
    }

    /**
     * While suspended the device hands on no frames.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * The video formats the device offers, in VideoFormatComparator's order; none if it cannot
     * be opened.
     */
    public ArrayList getFormats() {
        ArrayList formats = new ArrayList();
        // The driver is opened on every call. When opening fails, the list is empty and
        // requestFormat falls back to the request itself.
        if (!driver.open()) return formats;
        formats.addAll(driver.getVideoFormats());
        Collections.sort(formats, new VideoFormatComparator());
        return formats;
    }

    /**
     * Chooses the offered format nearest the one asked: of those of the asked format code (of all
     * if none has it), in the formats' order, the first as large and as fast as asked, else the
     * last; the request itself when the device offers nothing.
     */
    public void requestFormat(int width, int height, int fps, int format) {
        ArrayList offered = getFormats();
        ArrayList candidates = new ArrayList();
        for (Object o : offered) {
            if (((VideoFormat) o).format == format) candidates.add(o);
        }
        // When no offered format has the asked code, all offered formats become candidates.
        if (candidates.isEmpty()) candidates = offered;
        VideoFormat chosen = null;
        for (Object o : candidates) {
            VideoFormat f = (VideoFormat) o;
            // For a request of 1280x720 at 30 fps and a sorted list 640x480@30, 1280x720@30,
            // 1920x1080@30, the first to meet all three minima is 1280x720, which wins.
            if (f.width >= width && f.height >= height && f.frameRate >= fps) {
                chosen = f;
                break;
            }
        }
        // When no candidate is large and fast enough, the last candidate is taken.
        if (chosen == null && !candidates.isEmpty()) chosen = (VideoFormat) candidates.get(candidates.size() - 1);
        // This happens only when the device offers no format at all; the request is then stored as
        // it is.
        if (chosen == null) {
            chosen = new VideoFormat();
            chosen.width = width;
            chosen.height = height;
            chosen.frameRate = fps;
            chosen.format = format;
        }
        activeFormat = chosen;
    }

    public VideoFormat getActiveFormat() {
        return activeFormat;
    }

    /**
     * The audio format the device records in: the audio graph's own if offered, else the first in
     * AudioFormatComparator's order; null if it offers none.
     */
    public AudioFormat getAudioFormat() {
        ArrayList formats = new ArrayList();
        if (driver.open()) formats.addAll(driver.getAudioFormats());
        if (formats.isEmpty()) return null;
        Collections.sort(formats, new AudioFormatComparator());
        for (Object o : formats) {
            AudioFormat f = (AudioFormat) o;
            // An exact match on the graph's sample rate and channel count at 16-bit depth wins
            // over the sorted order.
            if (f.sampleRate == AudioNodeGraph.SAMPLE_RATE && f.channels == AudioNodeGraph.CHANNELS && f.bitDepth == 16) return f;
        }
        return (AudioFormat) formats.get(0);
    }

    @Override
    protected boolean onStart() {
        // Like the rest of the engine, the device runs only for a licensed SDK context.
        if (!sdk.isLicensed()) return false;
        if (!driver.open()) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), "error - cannot open " + getDevice().getDeviceName());
            return false;
        }
        ArrayList formats = getFormats();
        // A format chosen earlier with requestFormat is kept; otherwise the first of the sorted
        // list is used.
        if (activeFormat == null && !formats.isEmpty()) activeFormat = (VideoFormat) formats.get(0);
        // A null video format is passed when the device offers none, and getAudioFormat may also
        // give null.
        driver.start(formats.isEmpty() ? null : activeFormat, getAudioFormat(), new UvcDriver.FrameSink() {
            @Override
            public void onVideoFrame(Bitmap frame, long timeUs) {
                // Frames that arrive while suspended are dropped before drawing, so neither the
                // surface nor any sink sees them.
                if (suspended) return;
                draw(frame);
                videoState.setConfigWidth(frame.getWidth());
                videoState.setConfigHeight(frame.getHeight());
                videoState.setConfigFrameRate(activeFormat.frameRate);
                videoState.setTimestamp(timeUs);
                for (MediaNode sink : sinks) {
                    // Only TextureSource sinks get the video, and size is passed as 0 for a
                    // bitmap.
                    if (sink instanceof TextureSource) sink.onFrame(frame, 0, videoState, UsbDeviceNode.this);
                }
            }

            @Override
            public void onAudioFrame(byte[] pcm, int length, long timeUs) {
                if (suspended) return;
                audioState.setBufferSize(length);
                audioState.setTimestamp(timeUs);
                for (MediaNode sink : sinks) {
                    // Only TimedCounter sinks get the audio, with the byte length as size.
                    if (sink instanceof TimedCounter) sink.onFrame(pcm, length, audioState, UsbDeviceNode.this);
                }
            }
        });
        return true;
    }

    private void draw(Bitmap frame) {
        Surface target = surface;
        if (target == null) return;
        try {
            Canvas canvas = target.lockCanvas(null);
            // The whole bitmap is stretched to the canvas size without keeping its aspect ratio; a
            // 640x480 frame fills a 1280x720 canvas.
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            target.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
        }
    }

    @Override
    protected void onStop() {
        driver.stop();
    }

    @Override
    public void release(boolean keepLinks) {
        super.release(keepLinks);
        driver.close();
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
        // Returns the last value setControlValue stored for the type, or defaultValue when none
        // was stored.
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
