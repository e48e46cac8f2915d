/*
 * Video graph layer that draws finger strokes. handleTouch adds each down, move or up event to one
 * Path and redraws it, and clear empties the path. Every redraw paints the whole path in red, 8 px
 * wide, into a fresh transparent bitmap the size of the graph surface and hands that bitmap to the
 * surface.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.Comparator;

/**
 * An extra layer of the video graph that takes the preview's touches while active: the strokes
 * drawn with a finger on the preview, drawn into the graph's surface. While it is not active the
 * preview's gestures (pinch zoom, swipes) go to the preview instead.
 */
public class AuxSourceNode extends VideoSourceNode {
    /**
     * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath within it.
     */
    private final Path strokes = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AuxSourceNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-aux");
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    @Override
    protected Comparator getFormatOrder() {
        // Orders formats with VideoFormatComparator instead of the parent's order.
        return new VideoFormatComparator();
    }

    /**
     * Adds the touch to the strokes and redraws them.
     * @return whether the touch was used.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                strokes.lineTo(event.getX(), event.getY());
                break;
            default:
                // Cancel, extra-pointer and other actions are not used; returning false leaves
                // them to the caller.
                return false;
        }
        draw();
        return true;
    }

    /**
     * Drops the strokes.
     */
    public void clear() {
        strokes.reset();
        draw();
    }

    private void draw() {
        // Nothing is drawn until the surface size is known; the path is still kept and shows on
        // the next draw.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;
        // A new bitmap starts fully transparent, so only the strokes cover the layers below.
        Bitmap picture = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawPath(strokes, paint);
        drawToSurface(picture);
    }
}
