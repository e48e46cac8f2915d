/*
 * Lets a handle view scale and rotate a target view around the target's centre. ACTION_DOWN
 * captures the layouts of the handle, the target and an anchor view, together with the pivot. Each
 * MOVE sets the target's size from the ratio of the touch's distance to the pivot, sets its
 * rotation from the angle swept by the touch (snapped near right angles), and then moves the
 * handle to the rotated bottom-right corner and the anchor to the rotated top-right corner. All
 * positions are in the parent FrameLayout's margin space.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class RotateTouchListener implements View.OnTouchListener
{
    private FrameLayout.LayoutParams frameParams;
    private View rotatedView;
    private View anchorView;
    int startWidth;
    int startHeight;
    int startLeft;
    int startTop;
    int startRotation;
    int viewLeft;
    int viewTop;
    int viewWidth;
    int viewHeight;
    /**
     * -1 means no earlier position; after that, these hold the last raw position used, for the 5
     * px filter.
     */
    float lastX = -1;
    float lastY = -1;
    /**
     * Last angle swept, kept so a NaN result can fall back to 0 or 180.
     */
    double angle;

    FloatPoint touchStart;
    private static final double PI = 3.14159265359;
    private FloatPoint pivot;
    private FrameLayout.LayoutParams viewParams;
    private FrameLayout.LayoutParams anchorParams;
    private TouchCallback transformListener;

    public RotateTouchListener(View rotatedView, View anchorView) {
        this.rotatedView = rotatedView;
        this.anchorView = anchorView;
    }

    public RotateTouchListener(View rotatedView, View anchorView, TouchCallback listener) {
        this.rotatedView = rotatedView;
        this.anchorView = anchorView;

        this.transformListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action=motionEvent.getAction();

        // Masking keeps only the action code and drops the pointer index bits.
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                anchorParams = (FrameLayout.LayoutParams)anchorView.getLayoutParams();
                viewParams = (FrameLayout.LayoutParams)v.getLayoutParams();
                frameParams = (FrameLayout.LayoutParams)rotatedView.getLayoutParams();

                // Handle margins plus the touch's local offset give the touch position in the
                // parent, the same space as the pivot.
                touchStart = touchPoint(viewParams, motionEvent);
                startWidth = frameParams.width;
                startHeight = frameParams.height;
                startLeft = frameParams.leftMargin;
                startTop = frameParams.topMargin;

                // The starting rotation is truncated to whole degrees.
                startRotation = (int) rotatedView.getRotation();

                viewLeft = viewParams.leftMargin;
                viewTop = viewParams.topMargin;
                viewWidth = viewParams.width;
                viewHeight = viewParams.height;

                lastX = motionEvent.getRawX();
                lastY = motionEvent.getRawY();

                // The pivot is taken once per gesture, so resizing during the drag does not move
                // the centre of rotation.
                storePivot();

                break;

            case MotionEvent.ACTION_MOVE :
            {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();

                // ignore moves smaller than 5 pixels
                if (lastX != -1 && Math.abs(rawX - lastX) < 5 && Math.abs(rawY - lastY) < 5) {
                    return false;
                }
                lastX = rawX;
                lastY = rawY;

                FloatPoint centre = pivot;
                FloatPoint s = touchStart;
                FloatPoint f = touchPoint(viewParams, motionEvent);

                float a = distance(centre, s);
                float b = distance(centre, f);

                // Example: a touch 100 px from the pivot at DOWN that is now 150 px away gives a
                // scale of 1.5, so 200 by 100 becomes 300 by 150 and the margins shift by -50 and
                // -25, which keeps the centre fixed.
                float scale = b / a;

                int nW = (int) (startWidth * scale);
                int nH = (int) (startHeight * scale);

                frameParams.leftMargin = startLeft - (nW - startWidth) / 2;
                frameParams.topMargin = startTop - (nH - startHeight) / 2;
                frameParams.width = nW;
                frameParams.height = nH;
                rotatedView.setLayoutParams(frameParams);

                // acos of the normalised dot product gives the unsigned angle from 0 to 180
                // degrees. Rounding in distance() can push its argument past 1, which yields NaN;
                // in that case the previous angle picks 0 or 180.
                double theta1 = Math.acos(((s.x - centre.x) * (f.x - centre.x) + (s.y - centre.y) * (f.y - centre.y)) / (a * b));
                double angle1 = (180 * theta1) / PI;
                if(Double.isNaN(angle1)) {
                    if (angle < 90 || angle > 270)
                        angle1 = 0;
                    else angle1 = 180;
                }
                else {
                    // A negative cross product means the touch turned counter-clockwise on screen
                    // (y points down), so the angle becomes 360 minus it, which setRotation treats
                    // the same way.
                    if(((f.y - centre.y)*(s.x - centre.x)) < ((s.y - centre.y)*(f.x - centre.x)))
                        angle1 = 360 - angle1;
                }
                angle = angle1;

                // snap to the nearest right angle within 5 degrees
                float rotation = ((float)(startRotation + angle) % 360);
                if(rotation < 5 || rotation > 355)
                    rotation = 0;
                else if(rotation < 95 && rotation > 85)
                    rotation = 90;
                else if(rotation < 185 && rotation > 175)
                    rotation = 180;
                else if(rotation < 275 && rotation > 265)
                    rotation = 270;

                rotatedView.setRotation(rotation);

                // getLeft and getWidth report the last layout pass, before any rotation is
                // applied.
                FloatPoint bottomRight = new FloatPoint(rotatedView.getLeft() + rotatedView.getWidth(), rotatedView.getTop() + rotatedView.getHeight());
                FloatPoint topRight = new FloatPoint(rotatedView.getLeft() + rotatedView.getWidth(), rotatedView.getTop());

                FloatPoint rotatedBottomRight = rotatePoint(centre, bottomRight, rotation);
                FloatPoint rotatedTopRight = rotatePointInverse(centre, topRight, rotation);

                // Centres the handle on the rotated corner by subtracting half of the handle's
                // size.
                viewParams.leftMargin = (int) (rotatedBottomRight.x - viewWidth / 2);
                viewParams.topMargin = (int) (rotatedBottomRight.y - viewHeight / 2);
                v.setLayoutParams(viewParams);

                // The anchor is centred using the handle's size as well.
                anchorParams.leftMargin = (int) (rotatedTopRight.x - viewWidth / 2);
                anchorParams.topMargin = (int) (rotatedTopRight.y - viewHeight / 2);
                anchorView.setLayoutParams(anchorParams);

                break;
            }
        }

        return false;
    }

    private FloatPoint touchPoint(FrameLayout.LayoutParams viewParams, MotionEvent motionEvent) {
        int leftMargin = viewParams.leftMargin;
        int topMargin = viewParams.topMargin;

        return new FloatPoint(leftMargin + (int)motionEvent.getX(), topMargin + (int)motionEvent.getY());
    }

    private void storePivot() {
        int centerX = rotatedView.getLeft() + rotatedView.getWidth() / 2;
        int centerY = rotatedView.getTop() + rotatedView.getHeight() / 2;
        pivot = new FloatPoint(centerX, centerY);

    }

    /**
     * Truncates to two decimals: 141.4213 becomes 141.42.
     */
    private float distance(FloatPoint a, FloatPoint b) {
        double distance = Math.sqrt(((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)));

        return (int)(distance * 100) / 100.0f;
    }

    /**
     * acos gives the point's angle from the x axis without the sign of dy, so the result is
     * correct for points below the centre, such as the bottom-right corner. Because y points down,
     * adding theta turns the point clockwise.
     */
    private FloatPoint rotatePoint(FloatPoint center, FloatPoint point, float rotation) {

        float a = distance(center, point);

        double theta, angle;

        theta = ((rotation * PI) / 180);
        angle = Math.acos((point.x - center.x) / a) + theta;
        int new_x = (int)(center.x + a * Math.cos(angle));

        angle = Math.acos((point.x - center.x) / a) + theta;
        int new_y = (int)(center.y + a * Math.sin(angle));

        return new FloatPoint(new_x, new_y);
    }


    /**
     * asin measures the angle from straight up toward +x, which fits points above the centre, such
     * as the top-right corner. Adding theta turns the point clockwise, and at a rotation of 0 the
     * point comes back unchanged.
     */
    private FloatPoint rotatePointInverse(FloatPoint center, FloatPoint point, float rotation) {

        float a = distance(center, point);

        double theta, angle;

        theta = ((rotation * PI) / 180);
        angle = Math.asin((point.x - center.x) / a) + theta;
        int new_x = (int)(center.x + a * Math.sin(angle));

        angle = Math.asin((point.x - center.x) / a) + theta;
        int new_y = (int)(center.y - a * Math.cos(angle));

        return new FloatPoint(new_x, new_y);
    }
}
