/*
 * Shows a main image with two small buttons, a push view at its lower-right corner and an "on"
 * view at its upper-right corner, inflated from view_single_finger into this layout. A
 * DragTouchListener is attached to the main image and a RotateTouchListener to the push view. A
 * tap on the on view reports this view's tag to the OnSingleFingerListener. On the first measure
 * that finds layout params, the image is sized and placed around mLeft/mTop and the buttons are
 * put at its corners. After setRotation or setX, updateAngleLayout rotates those corner points
 * around the image center, and later layouts repeat that rotation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.R;

@SuppressLint("NewApi")
public class SingleFingerView extends LinearLayout implements View.OnClickListener {

	/**
	 * Used only to convert degrees to radians in the two rotate helpers.
	 */
	public static final double PI = 3.14159265359;
	private ImageView mView, mPushView, mOnView;
	private Drawable mImageDrawable, mPushDrawable, mOnDrawable;
	private double mImageWidth, mImageHeight, mButtonHeight, mButtonWidth;
	private float mDensity;
	private OnSingleFingerListener callback;
	private boolean mInit = true;
	/**
	 * Window center from DisplayUtils, read at construction; setImageLeft/setImageTop must be
	 * called before the first layout to take effect there.
	 */
	private int mLeft = DisplayUtils.windowLong / 2, mTop = DisplayUtils.windowShort / 2;
	/**
	 * Set once rotation or x has been changed, so that layoutViews keeps the buttons on the
	 * rotated corners instead of the unrotated ones.
	 */
	private boolean applyRotationOnLayout = false;

	private boolean flipHorizontally, flipVertically;
	private int pipBg;

	public void setSingleFingerViewCallback(OnSingleFingerListener callback) {
		this.callback = callback;
	}

	public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// init must run first because it assigns mPushView, mView and mOnView, which the touch
		// listener is built from.
		init(context);
		mPushView.setOnTouchListener(new RotateTouchListener(mView, mOnView));
	}

	private boolean hasSetParamsForView = false;

	public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr, TouchCallback touchCallback) {
		super(context, attrs, defStyleAttr);
		init(context);
		mPushView.setOnTouchListener(new RotateTouchListener(mView, mOnView, touchCallback));
	}

	public SingleFingerView(Context context, TouchCallback touchCallback) {
		this(context, null, 0, touchCallback);
	}

	public SingleFingerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleFingerView(Context context) {
		this(context, null, 0);
	}

	public interface OnSingleFingerListener {
		void onClicked(Object tag);
	}

	private void init(Context context) {

		// Pixels per dp, so 200 dp at a density of 2 gives a 400 px image and 33 dp gives 66 px
		// buttons.
		mDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

		View view = View.inflate(context, R.layout.view_single_finger, null);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mOnView = (ImageView) view.findViewById(R.id.on_view);
		mPushView = (ImageView) view.findViewById(R.id.push_view);
		mView = (ImageView) view.findViewById(R.id.view);
		// The drag listener receives both button views as well as the main image.
		mView.setOnTouchListener(new DragTouchListener(mPushView, mOnView));

		mOnView.setOnClickListener(this);

		mImageHeight = 200 * mDensity;
		mImageWidth = 200 * mDensity;
		mButtonWidth = 33 * mDensity;
		mButtonHeight = 33 * mDensity;

		mPushDrawable = ContextCompat.getDrawable(context, R.drawable.push_btn);
		// mImageDrawable stays null until setImageDrawable or setImageBackgroundDrawable is
		// called, so the main image may have no background at first layout.
		mOnDrawable = ContextCompat.getDrawable(context, R.drawable.img_on_btn);
	}

	/**
	 * pWidth and pHeight are only logged; all positions come from mLeft/mTop and the stored sizes.
	 */
	private void layoutViews(int pWidth, int pHeight) {
		DebugLog.traceStart(DebugLog.currentMethodName());

		DebugLog.debug(DebugLog.currentMethodName(), "pWidth,:%d pHeight:%d", pWidth, pHeight);

		if (this.mImageDrawable != null) {
			mView.setBackgroundDrawable(this.mImageDrawable);
		}

		if (this.mPushDrawable != null) {
			mPushView.setBackgroundDrawable(this.mPushDrawable);
		}

		if (this.mOnDrawable != null) {
			mOnView.setBackgroundDrawable(this.mOnDrawable);
		}

		FrameLayout.LayoutParams attr = (FrameLayout.LayoutParams) mView.getLayoutParams();
		attr.width = (int) mImageWidth;
		attr.height = (int) mImageHeight;
		// While mInit is set, mLeft/mTop are the image center. For example, mLeft 960 with a 400
		// px width gives leftMargin 760.
		if (mInit) {
			attr.leftMargin = this.mLeft - attr.width / 2;
			attr.topMargin = this.mTop - attr.height / 2;
		} else {
			attr.leftMargin = this.mLeft;
			attr.topMargin = this.mTop;
		}
		mView.setLayoutParams(attr);

		FrameLayout.LayoutParams pAttr = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
		pAttr.width = (int) mButtonWidth;
		pAttr.height = (int) mButtonHeight;
		// Centers the push button on the image's lower-right corner. Continuing the example, a 66
		// px button gives 760 + 400 − 33 = 1127.
		pAttr.leftMargin = (int) (attr.leftMargin + mImageWidth - mButtonWidth / 2);
		pAttr.topMargin = (int) (attr.topMargin + mImageHeight - mButtonHeight / 2);
		mPushView.setLayoutParams(pAttr);

		FrameLayout.LayoutParams onAttr = (FrameLayout.LayoutParams) mOnView.getLayoutParams();
		onAttr.width = (int) mButtonWidth;
		onAttr.height = (int) mButtonHeight;
		onAttr.leftMargin = (int) (attr.leftMargin + mImageWidth - mButtonWidth / 2);
		// The on button sits half a button above the image's top edge, centered on the upper-right
		// corner.
		onAttr.topMargin = (int) (attr.topMargin - mButtonHeight / 2);
		mOnView.setLayoutParams(onAttr);

		if (applyRotationOnLayout) {
			updateAngleLayout(mImageWidth, mImageHeight);
		}

		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		DebugLog.traceStart(DebugLog.currentMethodName());

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Measuring happens many times, so the one-shot flag keeps layoutViews from resetting
		// positions the user has dragged.
		setParamsOnce(widthMeasureSpec, heightMeasureSpec);
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Passing false makes the next measure run layoutViews again, for example after new size or
	 * position setters.
	 */
	public void setHasSetParamsForView(boolean hasSetParamsForView) {
		this.hasSetParamsForView = hasSetParamsForView;
	}

	private void setParamsOnce(int widthMeasureSpec, int heightMeasureSpec) {
		DebugLog.traceStart(DebugLog.currentMethodName());

		ViewGroup.LayoutParams pLayoutParams = this.getLayoutParams();

		DebugLog.debug(DebugLog.currentMethodName(), "layoutParams:%s, hasSetParamsForView:%s", pLayoutParams, hasSetParamsForView);

		// Nothing happens until the view has layout params; the flag is set before layoutViews
		// runs, so it runs once per reset.
		if (pLayoutParams != null && hasSetParamsForView == false) {

			System.out.println("AAAAAAAAAAAAAAAAAAA setParamsForView");
			hasSetParamsForView = true;

			int width = getLayoutParams().width;
			int height = getLayoutParams().height;

			// MATCH_PARENT is resolved to the measured spec size. Other values, including
			// WRAP_CONTENT, pass through unchanged.
			if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}

			if (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}

			layoutViews(width, height);
		}
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	/**
	 * Stored only; it is applied to the main image at the next layoutViews, unlike
	 * setImageBackgroundDrawable.
	 */
	public void setImageDrawable(Drawable drawable) {
		this.mImageDrawable = drawable;
	}

	public Drawable getImageDrawable() {
		return this.mImageDrawable;
	}

	public int getViewWidth() {
		return mView.getWidth();
	}

	public int getViewHeight() {
		return mView.getHeight();
	}

	/**
	 * Takes effect only at the next layoutViews or through updateAngleLayout's reading of these
	 * fields for button sizes.
	 */
	public void setImageHeight(double imageHeight) {
		this.mImageHeight = imageHeight;
	}

	public void setImageWidth(double imageWidth) {
		this.mImageWidth = imageWidth;
	}

	/**
	 * Returns the height last applied to the layout params, not the mImageHeight field.
	 */
	public double getImageHeight() {
		return ((FrameLayout.LayoutParams) mView.getLayoutParams()).height;
	}

	public double getImageWidth() {
		return ((FrameLayout.LayoutParams) mView.getLayoutParams()).width;
	}

	/**
	 * Position getters and setters act on the main image, not on this container.
	 */
	@Override
	public float getX() {
		return mView.getX();
	}

	@Override
	public float getY() {
		return mView.getY();
	}

	@Override
	public void setX(float x) {
		mView.setX(x);

		// Uses the rendered size, which is 0 before the first layout, so updateAngleLayout then
		// does nothing except set the flag.
		updateAngleLayout(mView.getWidth(), mView.getHeight());
		applyRotationOnLayout = true;
	}

	@Override
	public void setY(float y) {
		mView.setY(y);
	}

	/**
	 * Applies only to the three child views; this container's own visibility is left as it is.
	 */
	@Override
	public void setVisibility(int visibility) {
		this.mPushView.setVisibility(visibility);
		this.mView.setVisibility(visibility);
		this.mOnView.setVisibility(visibility);
		// Runs the main image's touch listener as if the image were touched, after the visibility
		// change.
		simulateTouchMain();
	}

	// Sends a synthetic down/move pair to the main image view.
	public void simulateTouchMain() {
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 50;
		float downX = 0.0f;
		float downY = 0.0f;
		float moveX = 1f;
		float moveY = 1f;

		int metaState = 0;
		// The down event and the move event share one timestamp pair; the move goes from (0,0) to
		// (1,1) in view coordinates.
		MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, downX, downY, metaState);
		MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, moveX, moveY, metaState);
		mView.dispatchTouchEvent(downEvent);
		mView.dispatchTouchEvent(moveEvent);
	}

	// Sends a synthetic down/move pair to the push button view.
	public void simulateTouchPush() {

		// Timestamps are 50 and 150 ms ahead of now, unlike simulateTouchMain.
		long downTime = SystemClock.uptimeMillis() + 50;
		long eventTime = SystemClock.uptimeMillis() + 150;
		float downX = 0.0f;
		float downY = 0.0f;
		float moveX = 1f;
		float moveY = 1f;

		int metaState = 0;
		MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, downX, downY, metaState);
		MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, moveX, moveY, metaState);

		mPushView.dispatchTouchEvent(downEvent);
		mPushView.dispatchTouchEvent(moveEvent);
	}

	public void updateAngleLayout(double mImageWidth, double mImageHeight) {
		DebugLog.traceStart(DebugLog.currentMethodName());
		float angle = mView.getRotation();
		DebugLog.debug(DebugLog.currentMethodName(), "angle:%f, mImageWidth:%f, mImageHeight:%f", angle, mImageWidth, mImageHeight);
		DebugLog.debug(DebugLog.currentMethodName(), "angle:%f, this.mImageWidth:%f, this.mImageHeight:%f", angle, this.mImageWidth, this.mImageHeight);
		DebugLog.debug(DebugLog.currentMethodName(), "angle:%f, mView.getWidth():%d, mView.getHeight():%d", angle, mView.getWidth(), mView.getHeight());

		// Skips when either size is 0, as happens before the first layout when rendered sizes are
		// passed in.
		if (mImageWidth > 0 && mImageHeight > 0) {

			FrameLayout.LayoutParams pushViewParams, onViewParams;
			FrameLayout.LayoutParams mViewParams = (FrameLayout.LayoutParams) mView.getLayoutParams();
			// Rotation pivots on the image center computed from the margins, so this expects the
			// margin-based placement from layoutViews.
			int x = (int) (mViewParams.leftMargin + mImageWidth / 2);
			int y = (int) (mViewParams.topMargin + mImageHeight / 2);

			FloatPoint p1 = new FloatPoint(x, y);
			// The lower-right corner is rotated for the push button, and the upper-right corner is
			// rotated for the on button.
			FloatPoint p2 = new FloatPoint((float) (mViewParams.leftMargin + mImageWidth), (float) (mViewParams.topMargin + mImageHeight));
			FloatPoint anglePoint = rotatePoint(p1, p2, angle);
			DebugLog.debug(DebugLog.currentMethodName(), "anglePoint:" + anglePoint);
			FloatPoint p3 = new FloatPoint((float) (mViewParams.leftMargin + mImageWidth), mViewParams.topMargin);
			FloatPoint anglePoint2 = rotatePointAlt(p1, p3, angle);
			DebugLog.debug(DebugLog.currentMethodName(), "anglePoint2:" + anglePoint2);

			pushViewParams = (FrameLayout.LayoutParams) mPushView.getLayoutParams();
			// Each button is centered on its rotated corner by subtracting half its size.
			pushViewParams.leftMargin = (int) (anglePoint.x - mButtonWidth / 2);
			pushViewParams.topMargin = (int) (anglePoint.y - mButtonHeight / 2);
			mPushView.setLayoutParams(pushViewParams);

			onViewParams = (FrameLayout.LayoutParams) mOnView.getLayoutParams();
			onViewParams.leftMargin = (int) (anglePoint2.x - mButtonWidth / 2);
			onViewParams.topMargin = (int) (anglePoint2.y - mButtonHeight / 2);
			mOnView.setLayoutParams(onViewParams);

		}
		DebugLog.traceEnd(DebugLog.currentMethodName());
	}

	private float distance(FloatPoint p1, FloatPoint p2) {
		// Truncates to two decimals: a distance of 141.4213 becomes 141.42.
		return (int) (Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) * 100) / 100F;
	}

	// Rotates p2 around p1 by the given angle in degrees.
	private FloatPoint rotatePoint(FloatPoint p1, FloatPoint p2, float angle) {
		float distance = distance(p1, p2);
		double angleR = angle * PI / 180;
		double rx = 0;
		double ry = 0;
		rx = p1.x + distance * Math.cos(Math.acos((p2.x - p1.x) / distance) + angleR);
		ry = p1.y + distance * Math.sin(Math.acos((p2.x - p1.x) / distance) + angleR);
		return new FloatPoint((int) rx, (int) ry);
	}

	// Rotates p2 (lying above p1) around p1 by the given angle in degrees.
	private FloatPoint rotatePointAlt(FloatPoint p1, FloatPoint p2, float angle) {
		float distance = distance(p1, p2);
		double angleR = angle * PI / 180;
		double rx = 0;
		double ry = 0;
		rx = p1.x + distance * Math.sin(Math.asin((p2.x - p1.x) / distance) + angleR);
		ry = p1.y - distance * Math.cos(Math.asin((p2.x - p1.x) / distance) + angleR);
		return new FloatPoint((int) rx, (int) ry);
	}

	@Override
	public float getRotation() {
		return mView.getRotation();
	}

	@Override
	public void setRotation(float angle) {
		mView.setRotation(angle);
		updateAngleLayout(mView.getWidth(), mView.getHeight());
		applyRotationOnLayout = true;

	}

	public boolean getSourceFlipHorizontally() {
		return this.flipHorizontally;
	}

	public void setSourceFlipHorizontally(boolean flip) {
		// A scale of −1 mirrors the main image only; the buttons are not flipped.
		mView.setScaleX(flip ? -1 : 1);
		this.flipHorizontally = flip;
	}

	public boolean getSourceFlipVertically() {
		return this.flipVertically;
	}

	public void setSourceFlipVertically(boolean flip) {
		mView.setScaleY(flip ? -1 : 1);
		this.flipVertically = flip;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.on_view) {
			if (callback != null) {
				callback.onClicked(this.getTag());
			}
		}
	}

	/**
	 * Returns the ImageView's foreground drawable, while the setters above change the background.
	 */
	public Drawable getViewDrawable() {
		return mView.getDrawable();
	}

	public void setImageLeft(int left) {
		this.mLeft = left;
	}

	public void setImageTop(int top) {
		this.mTop = top;
	}

	/**
	 * Returns the horizontal center of the main image in parent coordinates, not its left edge.
	 */
	public int getViewLeft() {
		int left = this.mView.getLeft();
		return left + this.mView.getWidth() / 2;
	}

	public int getViewTop() {
		int top = this.mView.getTop();
		return top + this.mView.getHeight() / 2;
	}

	public void setOnViewVisibility(int visibility) {
		mOnView.setVisibility(visibility);
	}

	public void setPushViewVisibility(int visibility) {
		mPushView.setVisibility(visibility);
	}

	/**
	 * Applies the drawable immediately and also stores it, so the next layoutViews keeps it.
	 */
	public void setImageBackgroundDrawable(Drawable drawable) {
		this.mImageDrawable = drawable;
		mView.setBackgroundDrawable(drawable);
	}

	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	public void setPipBg(int pipBg) {
		this.pipBg = pipBg;
	}

	public int getPipBg() {
		return this.pipBg;
	}

}
