/*
 * A one-method callback; running is true when frames start flowing and false when they stop.
 */
package unnamed;

/**
 * Told when the video graph starts or stops handing frames to its outputs.
 */
public interface GraphStateListener {
    void onStateChanged(boolean running);
}
