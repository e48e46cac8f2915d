/*
 * Static holder for sizes read from the activity's display or from a laid-out view, stored as long
 * and short sides so they do not depend on orientation, plus shared string slots.
 * initDisplayMetrics fills them at once; runWhenViewReady later replaces the size with the view's
 * own.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Window sizes read from the display, and the name slots shared across screens.
 */
public class DisplayUtils {
    public static int windowLong;
    public static int windowShort;
    public static boolean isFourThreeAspect;
    public static double scaleFactor = 1.0;

    /** Name of the attached USB camera, "" when none. */
    public static String usbCameraName = "";

    /** Tags of the drawer's switch items. */
    public static String stringSlotG = "SLOT_G";
    public static String stringSlotH = "SLOT_H";
    public static String stringSlotO = "SLOT_O";
    public static String stringSlotP = "SLOT_P";
    public static String stringSlotQ = "SLOT_Q";
    public static String stringSlotS = "SLOT_S";
    public static String stringSlotT = "SLOT_T";

    public static void initDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // density is the scale from dp to pixels, for example 2.0 on a 320 dpi screen.
        scaleFactor = metrics.density;
        setWindowSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Takes the window size from view once it has been laid out.
     */
    public static void runWhenViewReady(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Sizes of 0 mean the view is not yet laid out; the old values are kept then.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    setWindowSize(view.getWidth(), view.getHeight());
                }
            }
        });
    }

    private static void setWindowSize(int width, int height) {
        // For example, 1080 x 1920 and 1920 x 1080 both give long 1920 and short 1080, a ratio of
        // 1.78, so not 4:3; 768 x 1024 gives 1.33, so 4:3.
        windowLong = Math.max(width, height);
        windowShort = Math.min(width, height);
        // 4:3 is 1.33 and 16:9 is 1.78; the midpoint tells them apart
        isFourThreeAspect = windowShort > 0 && (float) windowLong / windowShort < 1.55f;
    }
}
