/*
 * Each event goes to the ScaleGestureDetector first. The action then updates the press state
 * (start point, last point, moved flag), and the raw onTouch callback runs last. A drag is
 * reported only after the press leaves the slop distance, and only with one finger and no pinch in
 * progress.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into callbacks: one-finger drags as moves (screen pixels since the
 * last event), pinches as scales, a press released without moving as a tap (view coordinates),
 * and every event raw through onTouch. Consumes all events.
 */
public class TouchGestures implements View.OnTouchListener {

    public interface Callback {
        void onMove(int dx, int dy);
        void onScale(ScaleGestureDetector detector);
        void onTap(int x, int y);
        void onTouch(View v, int action, int count, MotionEvent event);
    }

    private final Callback callback;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * downX and downY hold the start of the press for the slop test; lastX and lastY hold the
     * previous raw point for the move deltas.
     */
    private int downX, downY, lastX, lastY;
    private boolean moved;

    public TouchGestures(Context context, final Callback callback) {
        this.callback = callback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                callback.onScale(detector);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is fed before the switch, so isInProgress below already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the press as moved, so lifting the fingers never counts as
                // a tap.
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, a finger 10 px from the start still counts as a tap. Once
                // past 16 px, moved stays true for the rest of the press.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved && count == 1 && !scaleDetector.isInProgress()) {
                    callback.onMove(x - lastX, y - lastY);
                }
                // The last point is updated even when no move is reported. The first delta after
                // crossing the slop is therefore one step, not the whole distance from the start.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A tap uses coordinates in the view, while moves use raw screen coordinates.
                    callback.onTap((int) event.getX(), (int) event.getY());
                }
                break;
        }
        callback.onTouch(v, action, count, event);
        return true;
    }
}
