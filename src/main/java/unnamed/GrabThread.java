/*
 * A daemon thread that posts a draw to a Handler bound to the constructing thread every 33 ms,
 * about 30 frames a second. Both the loop and any draw still queued compare PreviewWebView.pauses
 * with the value captured at construction, so a change of that counter ends the thread and
 * silences its late draws.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Surface;

/**
 * Draws a {@link PreviewWebView} into its surface about 30 times a second while the view is
 * visible, until {@link PreviewWebView#pause}. The drawing runs on the thread that made this one,
 * the view's own.
 */
public class GrabThread extends Thread {
    private static final long FRAME_MS = 33;

    private final PreviewWebView view;
    /**
     * Captured once; any later change to the static counter marks this thread as stale.
     */
    private final int pauses = PreviewWebView.pauses;
    /**
     * Created on the constructor's thread, which must have a Looper; the draws run there, not on
     * this thread.
     */
    private final Handler viewHandler = new Handler();
    private final Runnable draw = new Runnable() {
        @Override
        public void run() {
            Surface target = view.surface;
            if (PreviewWebView.pauses != pauses || !view.visible || target == null || !target.isValid()) return;
            Canvas canvas = target.lockCanvas(null);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // The view is laid out at full canvas size before scaling, so zoom 2 shows only its
            // top-left quarter.
            view.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.scale(view.zoom, view.zoom);
            view.draw(canvas);
            target.unlockCanvasAndPost(canvas);
        }
    };

    public GrabThread(PreviewWebView view, String name) {
        super(name);
        this.view = view;
        // Being a daemon, a running loop does not keep the JVM from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (PreviewWebView.pauses == pauses) {
            viewHandler.post(draw);
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
