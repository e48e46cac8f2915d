/*
 * The main-thread handler runs this object, which polls and then re-posts itself. Polls are
 * therefore 100 ms apart, measured from the end of each callback, and the first one comes 100 ms
 * after start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * One shared poller: calls the callback on the main thread every 100 ms until stopped. Starting it
 * again replaces the callback.
 */
public class PollingTask implements Runnable {

    public interface Callback {
        void onPoll();
    }

    private static final long INTERVAL_MS = 100;
    private static final PollingTask instance = new PollingTask();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;

    public static PollingTask getInstance() {
        return instance;
    }

    public void start(Callback callback) {
        // Removing first keeps a single chain of posts; otherwise each extra start would add
        // another poll per interval.
        handler.removeCallbacks(this);
        this.callback = callback;
        handler.postDelayed(this, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(this);
        callback = null;
    }

    @Override
    public void run() {
        callback.onPoll();
        handler.postDelayed(this, INTERVAL_MS);
    }
}
