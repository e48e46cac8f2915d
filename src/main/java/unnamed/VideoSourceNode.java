/*
 * Base for video sources: keeps the chosen VideoFormat and the surface the graph assigns through
 * surfaceListener. setFormat runs chooseFormat over getSupportedFormats in getFormatOrder and
 * stores the result, which getCurrentFormat returns. A format is announced by emitting the
 * surface, with a state carrying size, rate and timestamp; this happens on start and again
 * whenever a surface arrives or changes while running, and needs both a format and a surface.
 * drawView and drawToSurface paint onto the surface through a locked Canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base of the nodes that deliver pictures to the video graph: keeps the format they deliver, chosen
 * from the formats they offer, and the Surface the graph gives them to draw into, and tells the
 * graph the format once they run and have a surface.
 */
public abstract class VideoSourceNode extends MediaNode {
    /**
     * Null until setFormat or setChosenFormat, and announceFormat and drawView do nothing while it
     * is null.
     */
    private VideoFormat format;
    /**
     * The graph's surface for this node, null while it has none; and its size.
     */
    protected volatile Surface surface;
    /**
     * Set only in onSurfaceChanged; drawToSurface stretches bitmaps to this size.
     */
    protected int surfaceWidth, surfaceHeight;

    protected VideoSourceNode(CameraFiSdk sdk, String name, String label) {
        super(sdk, name, label);
        surfaceListener = new SurfaceCallback() {
            @Override
            public void onSurfaceCreated(Object from, Object newSurface) {
                // Stored without announcing; the onSurfaceChanged that follows announces.
                surface = (Surface) newSurface;
            }

            @Override
            public void onSurfaceChanged(Object from, Object newSurface, int width, int height) {
                surface = (Surface) newSurface;
                surfaceWidth = width;
                surfaceHeight = height;
                onSurfaceReady();
            }

            @Override
            public void onSurfaceDestroyed(Object from, Object oldSurface) {
                // A destroy for a surface already replaced is ignored, so the current one stays.
                if (surface != oldSurface) return;
                onSurfaceGone();
                // Cleared after onSurfaceGone, so subclasses can still use the surface there.
                surface = null;
            }
        };
    }

    /**
     * The formats the node can deliver; none means any format asked for.
     */
    protected ArrayList getSupportedFormats() {
        // A new empty list each call, which chooseFormat treats as accepting the request
        // unchanged.
        return new ArrayList();
    }

    /**
     * The order in which formats are tried when one is chosen.
     */
    protected Comparator getFormatOrder() {
        return new VideoFormatComparator();
    }

    /**
     * Asks for pictures of this size, rate and format; the node delivers the nearest format it
     * offers (see chooseFormat).
     * @param format {@link VideoFormat#FORMAT_MJPEG} or {@link VideoFormat#FORMAT_YUYV}.
     */
    public void setFormat(int width, int height, int fps, int format) {
        setChosenFormat(chooseFormat(getSupportedFormats(), width, height, fps, format));
    }

    protected void setChosenFormat(VideoFormat format) {
        this.format = format;
    }

    /**
     * Of the offered formats of the format code asked for (of all of them if none has it), in the
     * format order, the first as large and as fast as asked, else the last one; the request itself
     * when nothing is offered.
     */
    protected VideoFormat chooseFormat(ArrayList offered, int width, int height, int fps, int code) {
        ArrayList candidates = new ArrayList();
        for (Object o : offered) {
            if (((VideoFormat) o).format == code) candidates.add(o);
        }
        // No offered format of the code asked for: every offered format is a candidate.
        if (candidates.isEmpty()) candidates.addAll(offered);
        if (candidates.isEmpty()) {
            VideoFormat requested = new VideoFormat();
            requested.width = width;
            requested.height = height;
            requested.frameRate = fps;
            requested.format = code;
            return requested;
        }
        Collections.sort(candidates, getFormatOrder());
        for (Object o : candidates) {
            VideoFormat f = (VideoFormat) o;
            // Needs all three at least as large; a format wider but slower than asked is passed
            // over.
            if (f.width >= width && f.height >= height && f.frameRate >= fps) return f.copy();
        }
        // If the order puts 640x480 before 1920x1080, asking 1280x720 at 30 gives 1920x1080, and
        // asking 3840x2160 gives the last in order.
        return ((VideoFormat) candidates.get(candidates.size() - 1)).copy();
    }

    @Override
    public VideoFormat getCurrentFormat() {
        return format;
    }

    /**
     * Tells the graph the size and rate of the pictures this node draws into its surface.
     */
    protected void announceFormat() {
        VideoFormat f = getCurrentFormat();
        // Surface is volatile and may be cleared on another thread, so it is read once into a
        // local.
        Surface target = surface;
        if (f == null || target == null) return;
        CodecState state = obtainCodecState();
        state.setConfigWidth(f.width);
        state.setConfigHeight(f.height);
        state.setConfigFrameRate(f.frameRate);
        state.setTimestamp(System.nanoTime() / 1000);
        // The surface goes as the frame object with length 0; the state carries the format.
        emitFrame(target, 0, state);
    }

    /**
     * The graph has given the node a surface or resized it.
     */
    protected void onSurfaceReady() {
        // Before start nothing is announced; onStart announces instead.
        if (isRunning()) announceFormat();
    }

    /**
     * The graph takes the surface back; it is still set while this runs.
     */
    protected void onSurfaceGone() {
    }

    @Override
    protected boolean onStart() {
        // Without a surface yet this does nothing, and a later onSurfaceReady announces; start
        // succeeds either way.
        announceFormat();
        return true;
    }

    /**
     * Draws view, at the size of the node's format, over the whole surface; on the main thread.
     */
    protected void drawView(View view) {
        VideoFormat f = getCurrentFormat();
        if (view == null || f == null || surface == null || f.width <= 0 || f.height <= 0) return;
        Bitmap picture = Bitmap.createBitmap(f.width, f.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // A view not yet laid out (zero size) is drawn unscaled.
        if (view.getWidth() > 0 && view.getHeight() > 0) canvas.scale((float) f.width / view.getWidth(), (float) f.height / view.getHeight());
        view.draw(canvas);
        drawToSurface(picture);
    }

    /**
     * Draws bitmap over the whole surface, if there is one.
     * @return whether it was drawn.
     */
    protected boolean drawToSurface(Bitmap bitmap) {
        Surface target = surface;
        if (target == null || bitmap == null) return false;
        try {
            Canvas canvas = target.lockCanvas(null);
            // Cleared to transparent first, so transparent parts of the bitmap do not show the
            // previous picture.
            canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, surfaceWidth, surfaceHeight), null);
            target.unlockCanvasAndPost(canvas);
            return true;
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(getLogTag()), CameraLog.getStackTraceToString(e));
            return false;
        }
    }
}
