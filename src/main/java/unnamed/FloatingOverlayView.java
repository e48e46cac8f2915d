/*
 * Wraps one child view in a FrameLayout and attaches it to the WindowManager as a floating window.
 * Because the constructor is private, Builder is the only way in: the caller sets the child,
 * layout parameters, gravity and touchability, and build adds the window at once, so a built
 * overlay is already showing. hide detaches it and clears the flag that isShowing reports.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view in a window of its own over other apps. Builder adds the window when it builds the view;
 * hide removes it.
 */
public class FloatingOverlayView extends FrameLayout {

    private final WindowManager windowManager;
    private boolean showing;

    private FloatingOverlayView(Context context) {
        super(context);
        // The window manager comes from the Builder's context and is used both to add and to
        // remove this view.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        windowManager.removeView(this);
        showing = false;
    }

    public static class Builder {
        private final Context context;
        private View view;
        private boolean touchable;
        private WindowManager.LayoutParams params;
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A width x height window over other apps that never takes key focus and lets touches
         * outside it reach the windows below.
         */
        public static WindowManager.LayoutParams createLayoutParams(Context context, int width, int height) {
            // Width and height are pixels or a LayoutParams constant such as MATCH_PARENT; the
            // window type comes from OverlayView.windowType.
            return new WindowManager.LayoutParams(width, height, OverlayView.windowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public Builder setLayoutParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Needs setView and setLayoutParams; an untouchable window passes every touch through. */
        public FloatingOverlayView build() {
            FloatingOverlayView overlay = new FloatingOverlayView(context);
            overlay.addView(view);
            if (!touchable) {
                // The flag is ORed into the caller's own params object, so reusing that object for
                // a later touchable overlay keeps it untouchable.
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            // Gravity is 0 when setGravity was never called.
            params.gravity = gravity;
            overlay.windowManager.addView(overlay, params);
            overlay.showing = true;
            return overlay;
        }
    }
}
