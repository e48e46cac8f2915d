/*
 * Keeps one Bitmap and pushes it to the graph through drawToSurface at three moments: on start,
 * when a new bitmap arrives while running, and when the graph supplies a new surface while
 * running. The announced format and both supported formats take their size from the bitmap, at 30
 * frames per second.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A still image as a source of the video graph (watermarks, image overlay): while it runs it draws
 * its bitmap into the graph's surface; its format is the image's size.
 */
public class ImageNode extends VideoSourceNode {
    private Bitmap bitmap;
    private int bitDepth = 32;

    public ImageNode(CameraFiSdk sdk, String name, Bitmap bitmap) {
        super(sdk, name, "sr-v-img");
        this.bitmap = bitmap;
        // A null bitmap fails here because its size is read at once; setBitmap later never changes
        // the announced format.
        setFormat(bitmap.getWidth(), bitmap.getHeight(), 30, VideoFormat.FORMAT_MJPEG);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (isRunning()) draw();
    }

    /**
     * Bits per pixel to draw the image with: 24 drops its transparency, 32 keeps it.
     */
    public void setBitDepth(int bitDepth) {
        // Takes effect at the next draw; nothing is redrawn here.
        this.bitDepth = bitDepth;
    }

    /**
     * The image's own size, in either format code.
     */
    @Override
    protected ArrayList getSupportedFormats() {
        ArrayList formats = new ArrayList();
        for (int code : new int[] {VideoFormat.FORMAT_MJPEG, VideoFormat.FORMAT_YUYV}) {
            VideoFormat f = new VideoFormat();
            f.width = bitmap.getWidth();
            f.height = bitmap.getHeight();
            f.frameRate = 30;
            f.format = code;
            formats.add(f);
        }
        return formats;
    }

    @Override
    protected Comparator getFormatOrder() {
        return new VideoFormatComparator();
    }

    private void draw() {
        Bitmap picture = bitmap;
        if (bitDepth == 24 && picture.hasAlpha()) {
            // Flattens the image onto a new opaque black bitmap, so fully transparent pixels
            // become black; a new bitmap is allocated on every such draw.
            picture = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLACK);
            new android.graphics.Canvas(picture).drawBitmap(bitmap, 0, 0, null);
        }
        drawToSurface(picture);
    }

    @Override
    protected boolean onStart() {
        draw();
        // The picture is drawn before super.onStart decides whether the node runs.
        return super.onStart();
    }

    @Override
    protected void onSurfaceReady() {
        super.onSurfaceReady();
        // A still image sends no further frames by itself, so a new surface is filled at once.
        if (isRunning()) draw();
    }
}
