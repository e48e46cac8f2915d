/*
 * A single, eagerly created instance holds at most one listener. notifyTimeout can be called only
 * from inside the package; it forwards to that listener and does nothing when none is registered.
 */
package unnamed;

/**
 * Passes the end of a recording segment, timed by RecordingTimer, to the listener registered last,
 * which stops the recording and starts the next segment.
 */
public class TimeoutRestartHub {

    private static final TimeoutRestartHub instance = new TimeoutRestartHub();

    private TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeoutRestart();
    }

    public static TimeoutRestartHub getInstance() {
        return instance;
    }

    /** Replaces the listener registered before. */
    public void register(TimeoutListener listener) {
        this.listener = listener;
    }

    void notifyTimeout() {
        if (listener != null) {
            listener.onTimeoutRestart();
        }
    }
}
