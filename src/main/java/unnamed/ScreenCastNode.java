/*
 * Starting the node posts a main-thread task that draws the activity's window and then reposts
 * itself, so frames repeat until stopping removes the task. The format list is built from the
 * display metrics.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The app's screen as a source of the video graph: while it runs it draws the window of the
 * SDK context's activity into the graph's surface at its format's rate. It offers the screen's
 * size, half of it and a quarter of it.
 */
public class ScreenCastNode extends VideoSourceNode {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable grab = new Runnable() {
        @Override
        public void run() {
            // This check comes first, so a post already queued when the node stopped ends the loop
            // instead of reposting.
            if (!isRunning()) return;
            Activity activity = sdk.getActivity();
            if (activity != null) drawView(activity.getWindow().getDecorView());
            VideoFormat f = getCurrentFormat();
            // The delay is the frame period in whole milliseconds: 30 fps gives 1000 / 30 = 33 ms.
            // A missing format, or a rate of 0 or less, falls back to 30 fps.
            main.postDelayed(this, 1000 / (f == null || f.frameRate <= 0 ? 30 : f.frameRate));
        }
    };

    public ScreenCastNode(CameraFiSdk sdk, String name) {
        super(sdk, name, "sr-v-scr");
    }

    @Override
    protected ArrayList getSupportedFormats() {
        DisplayMetrics metrics = sdk.getAppContext().getResources().getDisplayMetrics();
        // The long side becomes the width and the short side the height, so the formats are
        // landscape in either orientation; a 1080x2340 display gives 2340x1080.
        int width = Math.max(metrics.widthPixels, metrics.heightPixels), height = Math.min(metrics.widthPixels, metrics.heightPixels);
        ArrayList formats = new ArrayList();
        // divisor takes the values 1, 2 and 4, giving full, half and quarter size; 2340x1080 gives
        // 2340x1080, 1170x540 and 585x270.
        for (int divisor = 1; divisor <= 4; divisor *= 2) {
            VideoFormat f = new VideoFormat();
            f.width = width / divisor;
            f.height = height / divisor;
            f.frameRate = 30;
            f.format = VideoFormat.FORMAT_MJPEG;
            formats.add(f);
        }
        return formats;
    }

    @Override
    protected Comparator getFormatOrder() {
        return new VideoFormatComparator();
    }

    @Override
    protected boolean onStart() {
        main.post(grab);
        return super.onStart();
    }

    @Override
    protected void onStop() {
        main.removeCallbacks(grab);
    }
}
