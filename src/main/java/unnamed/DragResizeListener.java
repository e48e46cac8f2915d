/*
 * Resizes a target view by dragging a handle view that carries this touch listener. On ACTION_DOWN
 * it snapshots the target's starting size and position, from WindowManager.LayoutParams or from
 * FrameLayout.LayoutParams depending on the constructor flag. Each ACTION_MOVE adds the finger's
 * raw-screen offset since the down to that snapshot, places the handle and the optional linked
 * view on the target's corners, optionally clamps size and position, reports through onSizeChanged
 * and applies the new params. ACTION_UP reports the last values through onResizeEnd, and the clamp
 * settings are plain fields read on every move.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragResizeListener implements View.OnTouchListener {
    private static final double PI = 3.14159265359;
    /**
     * May be null; both callbacks are then skipped.
     */
    private ResizeListener callback;

    /**
     * Assigned only on a down with useWindowManager true, which is fixed at construction, so at
     * most one of windowParams and targetParams is ever non-null and ACTION_MOVE picks its path
     * from whichever that is.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * These hold the views' own LayoutParams objects as returned by getLayoutParams, so a move
     * edits them in place and setLayoutParams then makes the views lay out again.
     */
    private FrameLayout.LayoutParams targetParams;
    private FrameLayout.LayoutParams handleParams;
    private FrameLayout.LayoutParams linkedParams;

    /**
     * Extent the clamped target must fit in, in the same units as the margins; read only when
     * clamped is true.
     */
    private int boundsWidth;
    private int boundsHeight;

    private View targetView;
    private View linkedView;

    private Context context;

    /**
     * Off by default, so neither the minimum size nor the bounds is enforced until
     * setClamped(true).
     */
    private boolean clamped = false;
    private boolean useWindowManager;
    private boolean freeResize;

    /**
     * Smallest clamped size; 480 by 270 is a 16:9 shape.
     */
    private int minWidth = 480;
    private int minHeight = 270;

    /**
     * Last size and position handed to the callbacks; they persist between gestures, so an up with
     * no move in between reports the previous gesture's values.
     */
    private int currentWidth;
    private int currentHeight;
    private int currentX;
    private int currentY;

    /**
     * Snapshot taken on each down; every move measures from it rather than from the previous move,
     * so rounding does not build up.
     */
    private int startWidth;
    private int startHeight;
    private int startX;
    private int startY;

    /**
     * Raw screen coordinates of the down, -1 until the first one. Raw values are used because the
     * handle itself moves during the drag, which would shift coordinates local to it.
     */
    float downRawX = -1f;
    float downRawY = -1f;

    /**
     * With useWindowManager false, the target, handle and linked view must all carry
     * FrameLayout.LayoutParams. freeResize false keeps the start aspect ratio.
     */
    public DragResizeListener(Context ctx, View target, View linked, boolean useWindowManager, boolean freeResize, ResizeListener listener) {
        context = ctx;
        targetView = target;
        linkedView = linked;
        this.useWindowManager = useWindowManager;
        this.freeResize = freeResize;
        callback = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits, so a second finger's down arrives as
        // ACTION_POINTER_DOWN, which is only logged and does not restart the resize.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(useWindowManager) {
                    // The cast needs the target to carry WindowManager.LayoutParams, as a view
                    // added through a WindowManager does; anything else throws ClassCastException.
                    windowParams = (WindowManager.LayoutParams)targetView.getLayoutParams();
                    startWidth = windowParams.width;
                    startHeight = windowParams.height;
                    startX = windowParams.x;
                    startY = windowParams.y;
                } else {
                    targetParams = (FrameLayout.LayoutParams)targetView.getLayoutParams();
                    startWidth = targetParams.width;
                    startHeight = targetParams.height;
                    startX = targetParams.leftMargin;
                    startY = targetParams.topMargin;

                    // v is the handle the finger is on; its params are moved to follow the
                    // target's corner.
                    handleParams = (FrameLayout.LayoutParams)v.getLayoutParams();

                    if(linkedView != null) {
                        linkedParams = (FrameLayout.LayoutParams)linkedView.getLayoutParams();
                    }
                }

                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;

            // Sends the values left by the last move, clamped ones included.
            case MotionEvent.ACTION_UP:
                if(callback != null) {
                    callback.onResizeEnd(currentWidth, currentHeight, currentX, currentY);
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                Log.d("bmw", "ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels; with clamping on, an offset that drives the size or
                // position past its limit is cut back below.
                int dx = (int)(event.getRawX() - downRawX);
                int dy = (int)(event.getRawY() - downRawY);

                if(windowParams != null) {
                    // Size grows by the full offset and the position by half of it; with dx 100
                    // and dy 60, width and height gain 100 and 60 while x and y gain 50 and 30.
                    windowParams.width = startWidth + dx;
                    windowParams.height = startHeight + dy;
                    windowParams.x = startX + (dx / 2);
                    windowParams.y = startY + (dy / 2);

                    currentWidth = windowParams.width;
                    currentHeight = windowParams.height;
                    currentX = windowParams.x;
                    currentY = windowParams.y;
                }

                if(targetParams != null) {
                    // The target's top-left margin stays fixed; the handle is centred on its
                    // bottom-right corner and the linked view on its top-right corner.
                    if(freeResize) {
                        targetParams.width = startWidth + dx;
                        targetParams.height = startHeight + dy;

                        handleParams.leftMargin = startX + targetParams.width - handleParams.width / 2;
                        handleParams.topMargin = startY + targetParams.height - handleParams.height / 2;

                        if(linkedParams != null) {
                            linkedParams.leftMargin = startX + targetParams.width - handleParams.width / 2;
                            linkedParams.topMargin = startY - handleParams.height / 2;
                        }
                    } else {
                        // keep the aspect ratio and resize around the centre
                        targetParams.width = startWidth + dx;
                        // Height follows width through the start ratio and dy is ignored: starting
                        // at 640 by 360, dx 160 gives width 800 and height 800 × 0.5625 = 450.
                        targetParams.height = (int) ((startWidth + dx) * ((float) startHeight / (float) startWidth));

                        // Each margin moves back by half the growth so the centre stays put; in
                        // the example above the left margin drops by 80 and the top by 45.
                        targetParams.leftMargin = startX - (targetParams.width - startWidth) / 2;
                        targetParams.topMargin = startY - (targetParams.height - startHeight) / 2;

                        // Places the handle on the new bottom-right corner: left margin plus width
                        // is startX - 80 + 800 = startX + 720 in the example, minus half the
                        // handle's width to centre it there.
                        handleParams.leftMargin = startX + targetParams.width - handleParams.width / 2 - (targetParams.width - startWidth) / 2;
                        handleParams.topMargin = startY + targetParams.height - handleParams.height / 2 - (targetParams.height - startHeight) / 2;

                        if(linkedParams != null) {
                            linkedParams.leftMargin = startX + targetParams.width - handleParams.width / 2 - (targetParams.width - startWidth) / 2;
                            linkedParams.topMargin = startY - handleParams.height / 2 - (targetParams.height - startHeight) / 2;
                        }
                    }

                    currentWidth = targetParams.width;
                    currentHeight = targetParams.height;

                    // With clamping on, a width below the minimum is raised to it and the handle
                    // moved to the new right edge; the position is not changed by this step.
                    if(clamped && currentWidth < minWidth) {
                        targetParams.width = minWidth;
                        currentWidth = minWidth;

                        handleParams.leftMargin = targetParams.leftMargin + minWidth - handleParams.width / 2;
                        if(linkedParams != null) {
                            linkedParams.leftMargin = targetParams.leftMargin + minWidth - linkedParams.width / 2;
                        }
                    }

                    // Same for height; the linked view stays centred on the top edge, so only the
                    // handle moves down.
                    if(clamped && currentHeight < minHeight) {
                        targetParams.height = minHeight;
                        currentHeight = minHeight;

                        handleParams.topMargin = targetParams.topMargin + minHeight - handleParams.height / 2;
                        if(linkedParams != null) {
                            linkedParams.topMargin = targetParams.topMargin - linkedParams.height / 2;
                        }
                    }

                    // Read after the size clamps, since the edge checks below depend on the final
                    // width and height.
                    currentX = targetParams.leftMargin;
                    currentY = targetParams.topMargin;

                    // A negative left margin is pinned to 0 without changing the width, so the
                    // handle lands at x = width.
                    if(clamped && currentX < 0) {
                        targetParams.leftMargin = 0;
                        currentX = 0;

                        handleParams.leftMargin = targetParams.width - handleParams.width / 2;
                        if(linkedParams != null) {
                            linkedParams.leftMargin = targetParams.width - linkedParams.width / 2;
                        }
                    }

                    // Pinning the top edge likewise keeps the height.
                    if(clamped && currentY < 0) {
                        targetParams.topMargin = 0;
                        currentY = 0;

                        handleParams.topMargin = targetParams.height - handleParams.height / 2;
                        if(linkedParams != null) {
                            linkedParams.topMargin = -linkedParams.height / 2;
                        }
                    }

                    // Right edge past boundsWidth: a target at the left edge, including one just
                    // pinned there, is narrowed to the full bounds width; otherwise it is slid
                    // left. With boundsWidth 1920, width 800 and x 1300, 1300 > 1120, so x becomes
                    // 1120 and the right edge sits on 1920.
                    if(clamped && currentX > boundsWidth - targetParams.width) {
                        if(currentX == 0) {
                            targetParams.width = boundsWidth;
                            currentWidth = boundsWidth;
                        } else {
                            targetParams.leftMargin = boundsWidth - targetParams.width;
                            currentX = boundsWidth - targetParams.width;
                        }

                        handleParams.leftMargin = boundsWidth - handleParams.width / 2;
                        if(linkedParams != null) {
                            linkedParams.leftMargin = boundsWidth - linkedParams.width / 2;
                        }
                    }

                    // Same rule against boundsHeight; the linked view follows the target's new top
                    // edge after a slide.
                    if(clamped && currentY > boundsHeight - targetParams.height) {
                        if(currentY == 0) {
                            targetParams.height = boundsHeight;
                            currentHeight = boundsHeight;
                        } else {
                            targetParams.topMargin = boundsHeight - targetParams.height;
                            currentY = boundsHeight - targetParams.height;
                        }

                        handleParams.topMargin = boundsHeight - handleParams.height / 2;
                        if(linkedParams != null) {
                            linkedParams.topMargin = boundsHeight - targetParams.height - linkedParams.height / 2;
                        }
                    }
                }

                // Reported before the params are applied, with the clamped values.
                if(callback != null) {
                    callback.onSizeChanged(currentWidth, currentHeight, currentX, currentY);
                }

                // A window-attached view is repositioned through the WindowManager; otherwise each
                // view gets its edited params back, which requests a new layout.
                if(useWindowManager) {
                    getWindowManager().updateViewLayout(targetView, windowParams);
                } else {
                    targetView.setLayoutParams(targetParams);
                    v.setLayoutParams(handleParams);

                    if(linkedView != null) {
                        linkedView.setLayoutParams(linkedParams);
                    }
                }

                break;
            default:
                break;
        }
        // Consuming every event, down included, keeps the rest of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Looked up from the context on each call; used once per move in window mode.
     */
    public WindowManager getWindowManager(){
        return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Converts a touch from the view's own coordinates to its parent's by adding the view's
     * margins.
     */
    private TouchPoint newPoint(FrameLayout.LayoutParams lp, MotionEvent event) {
        return new TouchPoint(lp.leftMargin + (int) event.getX(), lp.topMargin + (int) event.getY());
    }

    public void setClamped(boolean clamped) {
        this.clamped = clamped;
    }

    public void setBoundsWidth(int width) {
        boundsWidth = width;
    }

    public void setBoundsHeight(int height) {
        boundsHeight = height;
    }

    public void setMinWidth(int value) {
        minWidth = value;
    }

    public void setMinHeight(int value) {
        minHeight = value;
    }

    class TouchPoint {
        public float x;
        public float y;

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public String toString() {
            return "x: " + x + ",y: " + y;
        }
    }

    /**
     * onSizeChanged fires on every move and onResizeEnd on every up; x and y are margins or window
     * offsets depending on the mode.
     */
    public interface ResizeListener {
        void onResizeEnd(int w, int h, int x, int y);
        void onSizeChanged(int w, int h, int x, int y);
    }
}
