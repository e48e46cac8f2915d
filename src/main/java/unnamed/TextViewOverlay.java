/*
 * A TextView that, once a Surface is set, draws itself into that surface scaled to the surface
 * width instead of onto its on-screen canvas. Without a surface it draws normally.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.widget.TextView;

public class TextViewOverlay extends TextView {
    private Context context;

    private Surface surface = null;

    public TextViewOverlay(Context context) {
        super(context);
        this.context = context;
    }

    public TextViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextViewOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * The surface is locked, cleared to transparent and scaled by surface width over view width: a
     * 1080 px surface for a 540 px view gives 2.0. It is shifted by the scroll offset, drawn into
     * and posted. Exceptions are only logged.
     */
    @Override
    public void draw(Canvas canvas) {
        if(surface != null) {
            try {
                Canvas surfaceCanvas = surface.lockCanvas(null);
                surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                float scale = (float) surfaceCanvas.getWidth() / (float) canvas.getWidth();
                surfaceCanvas.scale(scale, scale);
                surfaceCanvas.translate(-getScrollX(), -getScrollY());
                super.draw(surfaceCanvas);
                surface.unlockCanvasAndPost(surfaceCanvas);
            } catch (Exception e) {
                Log.d("bmw", "TextViewOverlay.onDraw() e: " + e.getMessage());
                e.printStackTrace();
            }
        }
        else
            super.draw(canvas);
    }
}
