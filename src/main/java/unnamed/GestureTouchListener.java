/*
 * Routes a view's touch events to overridable gesture hooks. While VLiveComp has an aux node, each
 * event goes either to that node when it is active or to a scale detector and a gesture detector,
 * which turn pinches, taps, double taps, long presses and flings into calls on the public no-op
 * methods meant for subclasses; with no aux node the detectors see nothing. Separately, each
 * ACTION_DOWN clears any focus lock and hands the touch and the view's size to
 * VLiveComp.onTouchFocus.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {


    /**
     * Built in the field initializer with no context, before the constructor body runs.
     */
    private final GestureDetector gestureDetector = new GestureDetector(new GestureHandler());

    private Context context;
    private ScaleGestureDetector scaleDetector;


    public GestureTouchListener(Context ctx) {
        context = ctx;
        scaleDetector = new ScaleGestureDetector(ctx, new ScaleHandler());

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(VLiveComp.getAuxNode() != null) {
            if(VLiveComp.getAuxNode().isActive()) {
                VLiveComp.getAuxNode().handleTouch(event);
            } else {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
            }
        }
        // getAction is not masked here, so only a first finger's down matches.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(VLiveComp.isFocusLocked()) {
                    VLiveComp.setFocusLocked(false);
                }

                VLiveComp.onTouchFocus(event, v.getWidth(), v.getHeight());
                break;
        }

        // Returning false lets the view's own onTouchEvent handle each event as well.
        return false;
    }

    final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Limits in pixels and pixels per second; a fling must exceed both on its dominant axis.
         */
        private static final int MIN_FLING_DISTANCE = 100;
        private static final int MIN_FLING_VELOCITY = 100;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongPressed();
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float differenceY = e2.getY() - e1.getY();
                float differenceX = e2.getX() - e1.getX();
                // The axis with more travel decides the direction: 150 right and 40 down at 300
                // px/s horizontally is a right swipe, while 90 right is too short and gives
                // nothing.
                if(Math.abs(differenceX) > Math.abs(differenceY)) {
                    if(Math.abs(differenceX) > MIN_FLING_DISTANCE && Math.abs(velocityX) > MIN_FLING_VELOCITY) {
                        if(differenceX > 0) {
                            //right
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if(Math.abs(differenceY) > MIN_FLING_DISTANCE && Math.abs(velocityY) > MIN_FLING_VELOCITY) {
                    if(differenceY > 0) {
                        //down
                        onSwipeDown();
                    } else {
                        //up
                        onSwipeUp();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Its result becomes the return of gestureDetector.onTouchEvent on a down, which
            // onTouch discards.
            return true;
        }
    }

    class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning true makes the detector treat each scale step as handled, so the next
            // step's scale factor is measured from this one.
            return handleScale(detector);
        }
    }

    /**
     * These hooks run from the detectors during onTouch; subclasses override the ones they need.
     */
    public void onTap(){
        //custom stuff here. default does nothing
    }

    public boolean handleScale(ScaleGestureDetector detector) {
        //custom stuff here. default does nothing
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onDoubleTapped() {
    }

    public void onLongPressed() {

    }

}
