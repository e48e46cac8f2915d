/*
 * Moves views by dragging, in one of two modes chosen by the constructor. In layout mode, the
 * touched view and two companion views have their FrameLayout margins shifted by the same finger
 * delta, optionally clamped to bounds, and down, move, up and scale are reported to a
 * DragCallback. In window mode, a view added to the WindowManager has its window x and y moved
 * once the touch passes the touch slop, and a touch that never moved is reported as a click. Every
 * event first goes to the scale detector when one exists, and the presence of windowManager
 * selects the mode.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DragTouchListener implements View.OnTouchListener
{
    /**
     * Raw screen position at ACTION_DOWN; each move is measured from it.
     */
    FloatPoint downPoint;
    FrameLayout.LayoutParams viewParams;
    FrameLayout.LayoutParams secondParams;
    FrameLayout.LayoutParams thirdParams;
    /**
     * Positions captured at DOWN; each move sets start plus total delta, so rounding does not
     * accumulate.
     */
    int startLeft;
    int startTop;
    int secondStartLeft;
    int secondStartTop;
    int thirdStartLeft;
    int thirdStartTop;
    private boolean clampToBounds = false;
    private DragCallback callback;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last left and top reported to the callback; they keep their old values while dragging is
     * disabled.
     */
    private int currentLeft;
    private int currentTop;
    /**
     * Used only when clampToBounds is set; both are 0 until the setters run.
     */
    private int boundWidth;
    private int boundHeight;
    private boolean dragEnabled = true;
    private View secondView;
    private View thirdView;
    private WindowManager windowManager;
    private Callback windowCallback;
    /**
     * Set once the touch passes the slop or a second finger lands; on UP it separates a tap from a
     * drag.
     */
    private boolean moved;

    /**
     * Builds a listener with no callback and no scale detector.
     */
    public DragTouchListener(View secondView, View thirdView) {
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    public DragTouchListener(Context context, View secondView, View thirdView, DragCallback callback) {

        this.secondView = secondView;
        this.thirdView = thirdView;

        this.callback = callback;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Drags the window of the view it is set on (a view added to the WindowManager) while
     * dragEnabled. A touch released without moving reaches callback as a click at the window's
     * centre on screen, a pinch as a scale.
     */
    public DragTouchListener(Context context, View window, boolean dragEnabled, final Callback callback) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.dragEnabled = dragEnabled;
        this.windowCallback = callback;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                callback.onScale(detector);
                return true;
            }
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // The detector sees every event, including in window mode, before any drag handling.
        if (null != scaleDetector) {
            scaleDetector.onTouchEvent(e);
        }
        if (null != windowManager) {
            dragWindow(v, e);
            return true;
        }

        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                if (null != callback) {
                    callback.onDown(e);
                }

                // Params are looked up at the first DOWN and reused afterwards; they must be
                // FrameLayout.LayoutParams, or the cast throws.
                if (null == viewParams) viewParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                if (null == secondParams && null != secondView) secondParams = (FrameLayout.LayoutParams) secondView.getLayoutParams();
                if (null == thirdParams && null != thirdView) thirdParams = (FrameLayout.LayoutParams) thirdView.getLayoutParams();

                downPoint = rawPoint(e);
                startLeft = viewParams.leftMargin;
                startTop = viewParams.topMargin;

                if (null != secondParams) {
                    secondStartLeft = secondParams.leftMargin;
                    secondStartTop = secondParams.topMargin;
                }
                if (null != thirdParams) {
                    thirdStartLeft = thirdParams.leftMargin;
                    thirdStartTop = thirdParams.topMargin;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (isDragEnabled()) {


                    FloatPoint p = rawPoint(e);

                    // Example: DOWN at (100, 200) with start margins (10, 20), then MOVE to (130,
                    // 190), gives margins (40, 10).
                    float dX = p.x - downPoint.x;
                    float dY = p.y - downPoint.y;

                    viewParams.leftMargin = (int) (startLeft + dX);
                    viewParams.topMargin = (int) (startTop + dY);

                    currentLeft = viewParams.leftMargin;
                    currentTop = viewParams.topMargin;

                    if (null != secondParams) {
                        secondParams.leftMargin = (int) (secondStartLeft + dX);
                        secondParams.topMargin = (int) (secondStartTop + dY);
                    }
                    if (null != thirdParams) {
                        thirdParams.leftMargin = (int) (thirdStartLeft + dX);
                        thirdParams.topMargin = (int) (thirdStartTop + dY);
                    }


                    // 좌우로 벗어나지 못하게 하기
                    if (clampToBounds && currentLeft < 0) {
                        currentLeft = 0;
                        viewParams.leftMargin = 0;
                        secondParams.leftMargin = viewParams.width - secondParams.width/2;
                        thirdParams.leftMargin = viewParams.width - thirdParams.width/2;
                    }

                    if (clampToBounds && currentTop < 0) {
                        currentTop = 0;
                        viewParams.topMargin = 0;
                        secondParams.topMargin = viewParams.height - secondParams.height/2;
                        thirdParams.topMargin = -thirdParams.height/2;
                    }

                    if (clampToBounds && currentLeft > boundWidth - viewParams.width) {
                        currentLeft = boundWidth - viewParams.width;
                        viewParams.leftMargin = boundWidth - viewParams.width;
                        secondParams.leftMargin = boundWidth - secondParams.width/2;
                        thirdParams.leftMargin = boundWidth - thirdParams.width/2;
                    }

                    if (clampToBounds && currentTop > boundHeight - viewParams.height) {
                        currentTop = boundHeight - viewParams.height;
                        viewParams.topMargin = boundHeight - viewParams.height;
                        secondParams.topMargin = boundHeight - secondParams.height/2;
                        thirdParams.topMargin = boundHeight - viewParams.height - thirdParams.height/2;
                    }

                    v.setLayoutParams(viewParams);
                    secondView.setLayoutParams(secondParams);
                    thirdView.setLayoutParams(thirdParams);
                }

                // Fires even while dragging is disabled, with the last stored position.
                if (null != callback) {
                    callback.onMove(currentLeft, currentTop);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (null != callback) {
                    callback.onUp(currentLeft, currentTop);
                }
            }
            break;
        }
        // Consuming DOWN keeps MOVE and UP coming to this view for the whole gesture.
        return true;
    }

    /**
     * Example with a slop of 24: a 10 px wobble leaves moved false, so UP counts as a click; a 30
     * px move moves the window by the full 30 px from where it started.
     */
    private void dragWindow(View v, MotionEvent e) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = rawPoint(e);
                startLeft = params.x;
                startTop = params.y;
                moved = false;
                break;
            // A second finger means a pinch, so releasing it is not reported as a click.
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                FloatPoint p = rawPoint(e);
                // The slop comes from ViewConfiguration, scaled to the screen density.
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(p.x - downPoint.x) > slop || Math.abs(p.y - downPoint.y) > slop) {
                    moved = true;
                }
                if (moved && isDragEnabled()) {
                    params.x = (int) (startLeft + p.x - downPoint.x);
                    params.y = (int) (startTop + p.y - downPoint.y);
                    windowManager.updateViewLayout(v, params);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Reports the window's centre on screen: a window at (300, 500) that is 100 by
                    // 60 gives (350, 530).
                    windowCallback.onButtonClick(v, location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2, e);
                }
                break;
        }
    }

    /**
     * Raw coordinates are relative to the screen, so they do not shift as the dragged view moves;
     * they are truncated to whole pixels.
     */
    private FloatPoint rawPoint(MotionEvent e) {
        return new FloatPoint((int)e.getRawX(), (int)e.getRawY());
    }

    /**
     * Returning true marks the scale event as handled, so the detector reports the next scale
     * factor relative to this event.
     */
    private boolean handleScale(ScaleGestureDetector detector) {
        if (null != callback) {
            this.callback.onScale(detector);
        }
        return true;
    }

    /**
     * Sends scale events from the two-view constructor to handleScale.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return handleScale(detector);
        }
    }

    public static interface DragCallback {
        void onDown(MotionEvent e);
        void onScale(ScaleGestureDetector detector);
        void onMove(int currentLeft, int currentTop);
        void onUp(int currentLeft, int currentTop);
    }

    /** The listener of a dragged window; see the (Context, View, boolean, Callback) constructor. */
    public interface Callback {
        void onScale(ScaleGestureDetector detector);
        void onButtonClick(View widget, int centerX, int centerY, MotionEvent event);
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setClampToBounds(boolean clampToBounds) {
        this.clampToBounds = clampToBounds;
    }

    public void setBoundWidth(int width) {
        this.boundWidth = width;
    }

    public void setBoundHeight(int height) {
        this.boundHeight = height;
    }
}
