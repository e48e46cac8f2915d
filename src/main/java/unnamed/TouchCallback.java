package unnamed;

/**
 * Listener handed to SingleFingerView and RotateTouchListener for their touch transforms. It
 * declares no callbacks: the views only store it.
 */
public interface TouchCallback {
}
