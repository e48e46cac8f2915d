package unnamed;

/**
 * Interface representing various callback events for the StreamManager
 */
public interface StreamEventListener {

    /**
     * Called when recording stops, or when it failed to start
     */
    void onRecordingStopped();

    /**
     * Called when the stream will be retried after a network or codec error
     * @param error may be either network error or codec error message; may be null
     */
    void onRetry(String error);

    /**
     * Called when recording successfully starts
     */
    void onRecordingStarted();

    /**
     * Called when the codec runtime stops
     */
    void onCodecStopped();

}
