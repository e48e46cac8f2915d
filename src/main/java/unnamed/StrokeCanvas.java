package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.dradalia.camerafi.CameraLog;

import java.util.ArrayList;

/**
 * Holds freehand strokes drawn by the user and draws them onto a canvas.
 * In eraser mode the current stroke clears what is below it instead of painting.
 */
public class StrokeCanvas {

    public static final int TRANSPARENT = 0;
    public static final int MODE_ERASER = 1;

    /**
     * Finished PaintedPath strokes in drawing order. The last entry is drawn on top and is the one
     * undo removes.
     */
    private ArrayList strokes = new ArrayList();
    /**
     * Compared only against MODE_ERASER; any other value paints with color.
     */
    private int mode = 0;
    private int color = Color.BLACK;
    private float strokeWidth = 10f;
    private PaintedPath currentStroke;

    /**
     * Create a new transparent StrokeCanvas.
     */
    public StrokeCanvas() {
        currentStroke = new PaintedPath(new Path(), createDefaultPaint());
    }

    /**
     * Returns a default paint instance
     */
    public Paint createDefaultPaint() {
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(null);

        return strokePaint;
    }

    /**
     * Returns a customized paint instance
     */
    private Paint createPaint(int color, float strokeWidth, Xfermode xfermode) {
        Paint strokePaint = createDefaultPaint();
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(xfermode);

        return strokePaint;
    }


    public void finishStroke() {
        // The stroke object itself is stored. The next stroke gets a fresh Path and a new Paint,
        // so later setting changes leave finished strokes alone, though the Xfermode reference is
        // shared.
        strokes.add(this.currentStroke);

        Path path = new Path();
        int color = currentStroke.getPaint().getColor();
        float strokeWidth = currentStroke.getPaint().getStrokeWidth();
        Xfermode xfermode = currentStroke.getPaint().getXfermode();
        Paint paint = createPaint(color, strokeWidth, xfermode);
        currentStroke = new PaintedPath(path, paint);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        applyPaintSettings();
    }

    public void moveTo(float x, float y) {
        currentStroke.getPath().moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        currentStroke.getPath().lineTo(x, y);
    }

    /**
     * The current, unfinished stroke is kept.
     */
    public void clear() {
        strokes.clear();
    }
    
    public boolean isEmpty() {
        if (strokes.isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Each stroke's failure is logged so the remaining strokes still draw. The current stroke is
     * drawn last, on top of them.
     */
    public void draw(Canvas canvas) {
        for (int i = 0; i < strokes.size(); ++i) {
            try {
                PaintedPath stroke = (PaintedPath) strokes.get(i);
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
            catch(Exception e) {
                CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
            }
        }

        // Draws the current stroke
        canvas.drawPath(this.currentStroke.getPath(), this.currentStroke.getPaint());
    }

    public void undo() {
        try {
            // Undo on an empty list does nothing.
            if (strokes.size() > 0) {
                strokes.remove(strokes.size() - 1);
            }
        }
        catch(Exception e) {
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
        }
    }

    /**
     * Gets the current mode; this is used for determining whether the user is drawing or whether the
     * information is being erased
     * @return int - the currently selected mode (this should be TRANSPARENT or MODE_ERASER)
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets the current mode; this determines whether the user is drawing or erasing
     * @param mode - the mode to set to (this should be TRANSPARENT or MODE_ERASER)
     */
    public void setMode(int mode) {
        this.mode = mode;
        applyPaintSettings();
    }

    public int getStrokeWidth() {
        // The cast drops any fractional part of the width.
        return (int)strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        applyPaintSettings();
    }

    /**
     * Applies the current color, width and mode to the paint of the current stroke
     */
    private void applyPaintSettings() {
        int currentColor = currentStroke.getPaint().getColor();
        Xfermode currentXfermode = currentStroke.getPaint().getXfermode();

        // Eraser mode must have a clear pen
        int newColor;
        Xfermode newXFerMode = null;
        // Erasing paints TRANSPARENT with SRC_OUT. The color field is untouched, so leaving eraser
        // mode restores it.
        if (mode == StrokeCanvas.MODE_ERASER) {
            newColor = TRANSPARENT;
            newXFerMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        } else {
            newColor = color;
        }

        if (currentColor != newColor) {
            currentStroke.getPaint().setColor(newColor);
        }

        float currentStrokeWidth = currentStroke.getPaint().getStrokeWidth();
        if (currentStrokeWidth != strokeWidth) {
            currentStroke.getPaint().setStrokeWidth(strokeWidth);
        }

        // Reference comparison. Eraser mode builds a new Xfermode on each call, so it is always
        // reapplied.
        if (currentXfermode != newXFerMode) {
            currentStroke.getPaint().setXfermode(newXFerMode);
        }
    }
}
