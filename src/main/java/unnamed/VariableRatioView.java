/*
 * A selection box that the user can drag and resize over a parent layout, built from an inflated
 * layout. The layout holds a move area with background, center image and text, a resize handle
 * centred on its bottom-right corner, and a toggle button centred on its top-right corner.
 * Position and size live only in the FrameLayout margins and sizes of these three children, and
 * each layout method moves all three together so the handles stay on the corners. Touches go to
 * DragTouchListener and DragResizeListener, whose callbacks this view relays to GestureListener
 * and SizeChangeListener. Toggle taps go to ActionCallback with the view's tag, and the selected
 * and minus flags decide which callback fires.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.kyleduo.switchbutton.R;

public class VariableRatioView extends RelativeLayout implements DragResizeListener.ResizeListener, DragTouchListener.DragCallback, View.OnClickListener {
    private FrameLayout moveView;
    private ImageView bgImage, centerImage, resizeButton, onButton;
    private TextView centerText;

    private DragTouchListener moveHandler;
    private DragResizeListener resizeHandler;
    /**
     * Pixels per dp, used to turn the 200 dp default box and the 33 dp handles into pixels.
     */
    private float density;
    private float defaultSize;
    private float handleSize;
    private GestureListener listener;
    private SizeChangeListener sizeChangeListener;
    private int configOrientation;
    private boolean selected = false;
    private ActionCallback callback;
    int faceStatus = -1;
    /**
     * When true, a toggle tap always reports onMinus and the border methods leave the button image
     * alone.
     */
    private boolean minus = false;
    private Context context;
    private boolean fullScreen;
    /**
     * Handed to DragResizeListener when handlers are built; only the boolean constructor sets it
     * before initView, so the other constructors keep true.
     */
    private boolean outOfScreenEnabled = true;
    /**
     * Kept by setMainTextureViewLayout, which reads only its height.
     */
    private RelativeLayout mainTextureView;

    public VariableRatioView(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public VariableRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public VariableRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);
    }

    /**
     * outOfScreenEnabled is assigned before initView so that the resize handler created there
     * receives it.
     */
    public VariableRatioView(Context context, boolean outOfScreenEnabled) {
        super(context);
        this.context=context;
        this.outOfScreenEnabled = outOfScreenEnabled;
        initView(context);
    }

    public void initView(Context context) {
        View layout = View.inflate(context, R.layout.layout_variable_ratio_view, null);
        // The inflated layout fills this view.
        addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgImage = (ImageView) layout.findViewById(R.id.layout_selection_preview_bg_img);
        centerImage = (ImageView) layout.findViewById(R.id.layout_selection_preview_center_img);
        centerText = (TextView) layout.findViewById(R.id.layout_selection_preview_center_text);        moveView = (FrameLayout) layout.findViewById(R.id.layout_selection_preview_move_view);
        resizeButton = (ImageView) layout.findViewById(R.id.layout_selection_preview_resize_btn);
        onButton = (ImageView) layout.findViewById(R.id.layout_selection_preview_on_btn);
        onButton.setOnClickListener(this);
        // listener and sizeChangeListener are still null at this point, so this call only creates
        // and attaches the touch handlers; nothing is relayed until setListeners is called again
        // with real listeners.
        setListeners(listener, sizeChangeListener);
        // On a display with density 2.0, for example, density is 2.0, defaultSize 400 px and
        // handleSize 66 px.
        this.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
        this.defaultSize = this.density * 200.0f;
        this.handleSize = this.density * 33.0f;
    }

    /**
     * drawable must be a BitmapDrawable, because it is cast to read the bitmap size; the cast
     * happens after the image is set and the view is added. The box takes the bitmap's pixel size
     * and is centred.
     */
    public void showDrawable(ViewGroup parent, Drawable drawable) {
        if (drawable != null) {
            bgImage.setImageDrawable(drawable);
            addToGroup(parent);
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            setCenteredSize(bitmapDrawable.getBitmap().getWidth(), bitmapDrawable.getBitmap().getHeight());
        }
    }

    /**
     * Box size comes from decoding the resource as a bitmap; if decoding returns null, the view is
     * still shown but its layout is left as it was.
     */
    public void showResource(ViewGroup parent, int resId) {
        bgImage.setImageDrawable(ContextCompat.getDrawable(context, resId));
        addToGroup(parent);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            setCenteredSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * A null parent is skipped. An exception from addView, such as when this view already has a
     * parent, is logged and not rethrown.
     */
    private void addToGroup(ViewGroup parent) {
        if (parent != null) {
            try {
                parent.addView(this);

            } catch (Exception e) {
                Log.d("bmw", "Exception: " + e);
            }
        }
    }

    /**
     * With no parent, getParent returns null and the cast call throws; that is logged, so a second
     * call only writes a log line.
     */
    public void removeFromParent() {
        try {
            ((ViewManager) getParent()).removeView(this);
        } catch (Exception exc) {
            Log.d("bmw", "Exception: " + exc);
        }
    }

    public View getMoveView() {
        return moveView;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Centres a defaultSize square in a windowLong by windowShort area. For example, 1920, 1080
     * and defaultSize 400 give left 760 and top 340; with handleSize 66 the resize handle goes to
     * (1127, 707) and the toggle to (1127, 307).
     */
    public void resetToDefault() {
        int left = (DisplayUtils.windowLong / 2) - (((int) this.defaultSize) / 2);
        int top = (DisplayUtils.windowShort / 2) - (((int) this.defaultSize) / 2);


        setMoveViewLayout((int) this.defaultSize, (int) this.defaultSize, left, top);
        setResizeButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + this.defaultSize) - (this.handleSize / 2.0f)), (int) ((top + this.defaultSize) - (this.handleSize / 2.0f)));
        setOnButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + this.defaultSize) - (this.handleSize / 2.0f)), (int) (top + 0 - (this.handleSize / 2.0f)));
    }

    /**
     * Top-left comes from defaultSize, not from w and h, so a box of another size keeps the
     * default square's corner instead of being centred.
     */
    public void setSizeAtDefault(int w, int h) {
        int left = (DisplayUtils.windowLong / 2) - (((int) this.defaultSize) / 2);
        int top = (DisplayUtils.windowShort / 2) - (((int) this.defaultSize) / 2);

         setMoveViewLayout(w, h, left, top);
        setResizeButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + w) - (this.handleSize / 2.0f)), (int) ((top + h) - (this.handleSize / 2.0f)));
        setOnButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + w) - (this.handleSize / 2.0f)), (int) (top + 0 - (this.handleSize / 2.0f)));
    }

    /**
     * x and y are the box's top-left margins; the handles go on its right-hand corners as in
     * setCenteredSize.
     */
    public void setBounds(int w, int h, int x, int y) {
        setMoveViewLayout(w, h, x, y);
        setResizeButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((x + w) - (this.handleSize / 2.0f)), (int) ((y + h) - (this.handleSize / 2.0f)));
        setOnButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((x + w) - (this.handleSize / 2.0f)), (int) (y + 0 - (this.handleSize / 2.0f)));
    }

    /**
     * Height fills groupView and width follows the WIDE_WIDTH:WIDE_HEIGHT ratio. groupView must
     * already be laid out, since getHeight is 0 before layout and would give a zero-size box. The
     * handles keep their current sizes.
     */
    public void setFullScreenSize(RelativeLayout groupView) {
        int height = groupView.getHeight();
        int width = (ScreenDimensions.WIDE_WIDTH) * height / (ScreenDimensions.WIDE_HEIGHT);

        setMoveViewLayout(width, height, 0, 0);
        FrameLayout.LayoutParams resizeButtonParams=(FrameLayout.LayoutParams)resizeButton.getLayoutParams();
        setResizeButtonLayout(resizeButtonParams.width, resizeButtonParams.height, width-resizeButtonParams.width/2, height-resizeButtonParams.height/2);
        FrameLayout.LayoutParams onButtonParams=(FrameLayout.LayoutParams)onButton.getLayoutParams();
        setOnButtonLayout(onButtonParams.width, onButtonParams.height, width-onButtonParams.width/2, 0-onButtonParams.height/2);
    }

    /**
     * Halves round down, so w 301 gives left windowLong/2 - 150.
     */
    private void setCenteredSize(int w, int h) {
        int left = (DisplayUtils.windowLong / 2) - (w / 2);
        int top = (DisplayUtils.windowShort / 2) - (h / 2);
        setMoveViewLayout(w, h, left, top);
        setResizeButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + w) - (this.handleSize / 2.0f)), (int) ((top + h) - (this.handleSize / 2.0f)));
        setOnButtonLayout((int) this.handleSize, (int) this.handleSize, (int) ((left + w) - (this.handleSize / 2.0f)), (int) (top + 0 - (this.handleSize / 2.0f)));
    }

    /**
     * Edits the existing params in place and reapplies them; the cast assumes moveView sits in a
     * FrameLayout.
     */
    private void setMoveViewLayout(int w, int h, int x, int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moveView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        moveView.setLayoutParams(layoutParams);
    }

    private void setResizeButtonLayout(int w, int h, int x, int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) resizeButton.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        resizeButton.setLayoutParams(layoutParams);
    }

    private void setOnButtonLayout(int w, int h, int x, int y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) onButton.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        onButton.setLayoutParams(layoutParams);
    }

    /**
     * Only the toggle button reports, and only when a callback is set. minus takes priority and
     * always gives onMinus; otherwise a selected box reports onRemove and an unselected one onAdd.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_selection_preview_on_btn && callback != null) {
            if (selected) {
                if (minus) {
                    callback.onMinus(getTag());
                } else {
                    callback.onRemove(getTag());
                }
            } else if (minus) {
                callback.onMinus(getTag());
            } else {
                callback.onAdd(getTag());
            }
        }
    }

    public void setVariableRatioViewCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the box selected so the next tap reports onRemove, and shows the off image unless in
     * minus mode.
     */
    public void showRedBorder() {
        if (moveView != null) {
            bgImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.border_red));
        }
        if (onButton != null && !minus) {
            onButton.setImageResource(R.drawable.img_off_btn);
        }
        selected = true;
    }

    /**
     * Reverses showRedBorder: the box is unselected, so the next tap reports onAdd.
     */
    public void showDottedBorder() {
        if (moveView != null) {
            bgImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dotted_border3));        }
        if (onButton != null && !minus) {
            onButton.setImageResource(R.drawable.img_on_btn);
        }
        selected = false;
    }

    public void setVisibilityOnBtn(int visibility) {
        onButton.setVisibility(visibility);
    }

    public void setVisibilityResizeBtn(int visibility) {
        resizeButton.setVisibility(visibility);
    }

    public void setCenterImageBitmap(Bitmap bitmap) {
        centerImage.setImageBitmap(bitmap);
    }

    public int getConfigOrientation() {
        return configOrientation;
    }

    public void setConfigOrientation(int orientation) {
        this.configOrientation = orientation;
    }

    /**
     * Builds new handlers on every call, so settings applied to the earlier ones through
     * setEnableMove, setHandlingOutofScreen or setMainTextureViewLayout are lost and must be
     * reapplied.
     */
    public void setListeners(GestureListener listener, SizeChangeListener sizeChangeListener) {
        this.listener = listener;
        this.sizeChangeListener = sizeChangeListener;
        if (moveView != null) {
            this.moveHandler = new DragTouchListener(context, resizeButton, onButton, this);
            moveView.setOnTouchListener(this.moveHandler);
        }
        if (resizeButton != null) {
            this.resizeHandler = new DragResizeListener(context, moveView, onButton, false, this.outOfScreenEnabled, this);
            resizeButton.setOnTouchListener(this.resizeHandler);
        }
    }

    public boolean isSelectionActive() {
        return selected;
    }

    @Override
    public void onMove(int x, int y) {
        if (listener != null) {
            listener.onMove(this, x, y);
        }
    }

    /**
     * The end of a drag is relayed as onResize with the release position.
     */
    @Override
    public void onUp(int x, int y) {
        if (listener != null) {
            listener.onResize(this, x, y);
        }
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        if (listener != null) {
            listener.onScale(this, detector);
        }
    }

    @Override
    public void onDown(MotionEvent event) {
        if (listener != null) {
            listener.onTouch(event);
        }
    }

    /**
     * Besides the resize-handler callback, this also overrides View.onSizeChanged, so the
     * framework calls it when this view's own size changes during layout.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (sizeChangeListener != null) {
            sizeChangeListener.onMainSize(this, w, h, oldw, oldh);
        }
    }

    @Override
    public void onResizeEnd(int w, int h, int x, int y) {
        if (this.sizeChangeListener != null) {
            this.sizeChangeListener.onMoveSize(this, w, h, x, y);
        }
    }

    public void setEnableMove(boolean enable) {
        if (moveHandler != null) {
            moveHandler.setDragEnabled(enable);
        }
    }

    /**
     * Returns true when no move handler exists.
     */
    public boolean isMoveEnabled() {
        if (moveHandler != null) {
            return moveHandler.isDragEnabled();
        }
        return true;
    }

    /**
     * The background uses an #AARRGGBB colour and is set again on each call.
     */
    public void setCenterText(CharSequence centerText) {
        this.centerText.setText(centerText);
        this.centerText.setBackgroundColor(Color.parseColor("#B2100F0F"));
    }

    /**
     * Same left value that resetToDefault and setSizeAtDefault compute.
     */
    public int getDefaultLeft() {
        return (DisplayUtils.windowLong / 2) - (((int) this.defaultSize) / 2);
    }

    public int getDefaultTop() {
        return (DisplayUtils.windowShort / 2) - (((int) this.defaultSize) / 2);
    }

    /**
     * Read from the layout params, so it reflects the last requested layout: leftMargin 760 and
     * width 400 give 960.
     */
    public int getCenterX() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.moveView.getLayoutParams();
        return layoutParams.leftMargin + (layoutParams.width / 2);
    }

    public int getCenterY() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.moveView.getLayoutParams();
        return layoutParams.topMargin + (layoutParams.height / 2);
    }

    /**
     * Toggle-tap outcomes; the tag lets one callback tell several boxes apart.
     */
    public interface ActionCallback {
        void onAdd(Object tag);

        void onMinus(Object tag);

        void onRemove(Object tag);
    }

    /**
     * Gesture events relayed from the touch handlers, with this view passed so one listener can
     * serve several boxes.
     */
    public interface GestureListener {
        void onMove(VariableRatioView variableRatioView, int x, int y);

        void onResize(VariableRatioView variableRatioView, int x, int y);

        void onScale(VariableRatioView variableRatioView, ScaleGestureDetector scaleGestureDetector);

        void onTouch(MotionEvent motionEvent);
    }

    /**
     * onMainSize reports this view's size changes; onMoveSize reports the box's final size and
     * position after a resize.
     */
    public interface SizeChangeListener {
        void onMainSize(VariableRatioView variableRatioView, int w, int h, int oldw, int oldh);

        void onMoveSize(VariableRatioView variableRatioView, int w, int h, int x, int y);
    }

    public int getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(int faceStatus) {
        this.faceStatus = faceStatus;
    }

    public void setMinus(boolean minus) {
        this.minus = minus;
    }

    public void setImageOnResource(@DrawableRes int resId) {
        if (onButton != null) {
            onButton.setImageResource(resId);
        }
    }

    /**
     * Applies only to the current handlers, which setListeners replaces.
     */
    public void setHandlingOutofScreen(boolean clampToBounds) {
        if (this.moveHandler != null) {
            this.moveHandler.setClampToBounds(clampToBounds);
        }
        if (this.resizeHandler != null) {
            this.resizeHandler.setClamped(clampToBounds);
        }
    }

    /**
     * Depends on the handlers built in initView, since they are used without null checks. The
     * width is multiplied before dividing, so integer division truncates only once; groupView must
     * be laid out for its height to be non-zero.
     */
    public void setMainTextureViewLayout(RelativeLayout groupView) {
        this.mainTextureView = groupView;
        int height = this.mainTextureView.getHeight();
        int width = (ScreenDimensions.WIDE_WIDTH) * height / (ScreenDimensions.WIDE_HEIGHT);

        this.moveHandler.setBoundWidth(width);

        this.moveHandler.setBoundHeight(height);

        this.resizeHandler.setBoundsWidth(width);
        this.resizeHandler.setBoundsHeight(height);
    }

}
