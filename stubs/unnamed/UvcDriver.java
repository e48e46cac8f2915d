// Stand-in for the native UVC (USB video class) and UAC (USB audio class) driver and the USB
// camera it talks to, which cannot be had here. For a device the USB host lists (on this machine,
// one that Robolectric's USB shadow attaches) it opens a connection through UsbManager, reports a
// fixed list of formats by the device's interfaces (video class: MJPEG and YUYV; audio class: PCM),
// and, once started, delivers frames of one colour at the size and rate asked and silent PCM at
// the audio format asked, each on a thread of its own, until stopped.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to one USB camera and microphone (stand-in, see the comment above).
 */
public class UvcDriver {
    /**
     * Receives what the device delivers.
     */
    public interface FrameSink {
        void onVideoFrame(Bitmap frame, long timeUs);

        void onAudioFrame(byte[] pcm, int length, long timeUs);
    }

    private final UsbManager usbManager;
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private volatile Thread videoThread, audioThread;

    public UvcDriver(Context context, UsbDevice device) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
    }

    private boolean hasInterface(int usbClass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == usbClass) return true;
        }
        return false;
    }

    /**
     * @return whether the host lists the device and it could be opened.
     */
    public boolean open() {
        if (connection != null) return true;
        if (!usbManager.getDeviceList().containsKey(device.getDeviceName())) return false;
        connection = usbManager.openDevice(device);
        return connection != null;
    }

    public boolean isOpen() {
        return connection != null;
    }

    public List<VideoFormat> getVideoFormats() {
        List<VideoFormat> formats = new ArrayList<>();
        if (connection == null || !hasInterface(UsbConstants.USB_CLASS_VIDEO)) return formats;
        int[][] offered = {
                {VideoFormat.FORMAT_MJPEG, 640, 480, 30}, {VideoFormat.FORMAT_MJPEG, 1280, 720, 30},
                {VideoFormat.FORMAT_MJPEG, 1920, 1080, 30}, {VideoFormat.FORMAT_YUYV, 640, 480, 30},
                {VideoFormat.FORMAT_YUYV, 1280, 720, 10}};
        for (int[] o : offered) {
            VideoFormat f = new VideoFormat();
            f.format = o[0];
            f.width = o[1];
            f.height = o[2];
            f.frameRate = o[3];
            formats.add(f);
        }
        return formats;
    }

    public List<AudioFormat> getAudioFormats() {
        List<AudioFormat> formats = new ArrayList<>();
        if (connection == null || !hasInterface(UsbConstants.USB_CLASS_AUDIO)) return formats;
        int[][] offered = {{48000, 16, 2}, {44100, 16, 2}, {16000, 16, 1}};
        for (int[] o : offered) {
            AudioFormat f = new AudioFormat();
            f.sampleRate = o[0];
            f.bitDepth = o[1];
            f.channels = o[2];
            formats.add(f);
        }
        return formats;
    }

    /**
     * Starts delivering; a null format delivers nothing of its kind.
     */
    public synchronized void start(final VideoFormat video, final AudioFormat audio, final FrameSink sink) {
        stop();
        if (connection == null) return;
        if (video != null) {
            videoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap frame = Bitmap.createBitmap(video.width, video.height, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(0xff404040);
                    long start = System.nanoTime() / 1000;
                    for (long n = 0; videoThread == Thread.currentThread(); n++) {
                        sink.onVideoFrame(frame, start + n * 1000000 / video.frameRate);
                        if (!sleepUntil(start + (n + 1) * 1000000 / video.frameRate)) return;
                    }
                }
            }, "uvc_video");
            videoThread.start();
        }
        if (audio != null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 10 ms chunks
                    int samples = audio.sampleRate / 100;
                    byte[] pcm = new byte[samples * audio.channels * audio.bitDepth / 8];
                    long start = System.nanoTime() / 1000;
                    for (long n = 0; audioThread == Thread.currentThread(); n++) {
                        sink.onAudioFrame(pcm, pcm.length, start + n * 10000);
                        if (!sleepUntil(start + (n + 1) * 10000)) return;
                    }
                }
            }, "uac_audio");
            audioThread.start();
        }
    }

    private static boolean sleepUntil(long timeUs) {
        try {
            Thread.sleep(Math.max(0, timeUs - System.nanoTime() / 1000) / 1000);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public synchronized void stop() {
        videoThread = null;
        audioThread = null;
    }

    public synchronized void close() {
        stop();
        if (connection != null) connection.close();
        connection = null;
    }
}
