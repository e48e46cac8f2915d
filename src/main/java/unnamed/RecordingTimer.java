/*
 * A single main-thread Handler holds at most one pending segment end, because each start cancels
 * the previous one. Example: start(60000), then start(30000) ten seconds later, ends the segment
 * 40 s after the first start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Times one recording segment. start schedules the segment's end on the main thread, where
 * TimeoutRestartHub passes it on; a new start replaces the pending end and stop cancels it.
 */
public class RecordingTimer {

    private static final RecordingTimer instance = new RecordingTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            TimeoutRestartHub.getInstance().notifyTimeout();
        }
    };

    public static RecordingTimer getInstance() {
        return instance;
    }

    public void start(long durationMillis) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, durationMillis);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
    }
}
