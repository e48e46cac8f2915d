/*
 * Gives subclasses a WindowManager and a record of the overlay windows they opened. layoutView
 * adds a window for a view the first time and only resizes it afterwards. setBounds moves only
 * those windows, and initLayout removes them all. attach must come first, since it calls the
 * subclass's init, which stores windowManager for every later window call.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the overlay controllers. Their views must be attached to a window to draw (they then
 * draw into Surfaces, not on screen), so each one is hosted in its own translucent, untouchable
 * overlay window at the top-left corner.
 */
public abstract class OverlayBase {
	/**
	 * Called back once the overlay is set up.
	 */
	public interface Callback {
		void run();
	}

	protected WindowManager windowManager;
	/**
	 * Views currently added as windows. Membership decides between addView and updateViewLayout,
	 * so a view is never added twice.
	 */
	private final List<View> hostedViews = new ArrayList<View>();

	/**
	 * Sets the overlay up with the context's WindowManager.
	 */
	public void attach(Context context) {
		init(context, (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	}

	public abstract boolean isReady();

	/**
	 * Must store windowManager before any view is laid out.
	 */
	protected abstract void init(Context context, WindowManager windowManager);

	public abstract void applyLayout();

	public abstract void restartTracking();

	public abstract void stopScreenMode();

	public abstract void setAddressTimePortrait();

	public abstract void refresh();

	/**
	 * Puts the view in a width x height window, adding the window the first time and resizing it
	 * afterwards. Adding needs the overlay permission.
	 */
	protected void layoutView(View view, int width, int height) {
		if (hostedViews.contains(view)) {
			// These are the params addView received below, so the cast to
			// WindowManager.LayoutParams holds.
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			params.width = width;
			params.height = height;
			windowManager.updateViewLayout(view, params);
			return;
		}

		int type;
		// API 26 and later require TYPE_APPLICATION_OVERLAY for windows over other apps;
		// TYPE_PHONE is used below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// Not focusable and not touchable, so keys and touches reach whatever is underneath.
		// LAYOUT_NO_LIMITS lets the window extend past the screen edges.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				width,
				height,
				type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		// With this gravity, the x and y set by setBounds are offsets from the top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(view, params);
		hostedViews.add(view);
	}

	/**
	 * Moves and resizes the window of a view laid out by layoutView. Other views are left alone.
	 */
	protected void setBounds(View view, int x, int y, int width, int height) {
		if (!hostedViews.contains(view)) {
			return;
		}
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		params.x = x;
		params.y = y;
		params.width = width;
		params.height = height;
		windowManager.updateViewLayout(view, params);
	}

	/**
	 * Back to the initial state: removes every window added by layoutView.
	 */
	protected void initLayout() {
		for (View view : hostedViews) {
			windowManager.removeView(view);
		}
		// Clearing the list lets layoutView add these views again later.
		hostedViews.clear();
	}
}
