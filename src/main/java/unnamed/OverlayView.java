/*
 * Each instance builds one WindowManager.LayoutParams in its constructor and reuses it for show
 * and for every touch change. A generated id keys it in a static map. Calls go attach (stores the
 * window manager and registers the id), then show (adds the window once), then any setTouchEvented
 * or resume calls, then destroy. destroy removes both the window and the registration, and attach
 * may follow again.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view shown in its own window over other apps, at the top left and sized to its content. The
 * window never takes focus and lets touches through until setTouchEvented(true). After destroy the
 * same view can be attached and shown again.
 */
public class OverlayView extends FrameLayout {

    /** Attached overlays by view id, so ServiceNotifier can find the one it registers touches on. */
    private static final SparseArray<OverlayView> attached = new SparseArray<OverlayView>();

    private final WindowManager.LayoutParams params;
    private WindowManager windowManager;
    /**
     * True while the window is added; it keeps addView and removeView from being repeated.
     */
    private boolean shown;

    public OverlayView(Context context) {
        super(context);
        // Each overlay gets its own generated id, so no two share a key in attached.
        setId(View.generateViewId());
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, windowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
    }

    /** The window type for windows over other apps. */
    public static int windowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    static OverlayView find(int id) {
        return attached.get(id);
    }

    /**
     * Binds the view to the window manager of the hosting context (the service); the view keeps the
     * context it was built with.
     */
    public void attach(Context context, WindowManager windowManager) {
        this.windowManager = windowManager;
        attached.put(getId(), this);
    }

    public void show() {
        if (!shown) {
            // windowManager is null until attach runs, so show before attach throws a
            // NullPointerException.
            windowManager.addView(this, params);
            shown = true;
        }
    }

    /** Shows the view again after it was made invisible, and redraws it. */
    public void resume() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void setTouchEvented(boolean touchEvented) {
        if (touchEvented) {
            // Clearing the flag lets the window receive touches. A change made before show takes
            // effect when show adds the window with these params.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (shown) {
            windowManager.updateViewLayout(this, params);
        }
    }

    /** Removes the window and drops the touch listener; does nothing more when called again. */
    public void destroy() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
        // Runs even when the view was never shown, so an attached but hidden view is still
        // unregistered.
        attached.remove(getId());
        setOnTouchListener(null);
    }
}
