/*
 * Activity-side callbacks for moving between the app's own screen and BackgroundOverlayService: a
 * one-time setup, entering and leaving the background, and touches on overlays.
 */
package unnamed;

import android.content.Context;

import com.dradalia.camerafi.mwlib.BackgroundOverlayService;

/**
 * Callbacks of an activity whose overlays are shown by BackgroundOverlayService while it is in the
 * background.
 */
public interface OverlayTouchListener {

    /** Called once, the first time the activity goes to the background, before the hand-over. */
    void onBackgroundInit();

    void onEnterBackground(Context context);

    void onEnterForeground(Context context);

    /**
     * A touch on an overlay; the service passed is its static instance. Does nothing unless
     * overridden, so activities that ignore touches need not implement it.
     */
    default void onOverlayTouched(BackgroundOverlayService service) {
    }
}
