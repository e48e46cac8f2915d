package unnamed;

import android.graphics.Bitmap;

/**
 * A still image as a source of the video graph (watermarks, image overlay); its format is the
 * image's size. Still to be filled in (issue 7): for now it keeps its bitmap, bit depth and
 * start/stop state and draws nothing.
 */
public class ImageNode extends VideoSourceNode {
    private Bitmap bitmap;
    private int bitDepth = 32;

    public ImageNode(CameraFiSdk sdk, String name, Bitmap bitmap) {
        super(sdk, name, "sr-v-img");
        this.bitmap = bitmap;
        setFormat(bitmap.getWidth(), bitmap.getHeight(), 30, VideoFormat.FORMAT_MJPEG);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Bits per pixel to draw the image with, 24 or 32.
     */
    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }
}
