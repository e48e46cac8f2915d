package unnamed;

/**
 * Notifies the caller when stuff happens during the starting/stopping process
 */
public interface StreamStateListener {

    /**
     * Called when the stream starts loading
     */
    void onStarting();

    /**
     * Notifies the listener if there was an error during any part of the streaming process
     * @param errorStr  - optional error message to be displayed; may be null
     */
    void onError(String errorStr);

    /**
     * Called when streaming has finished starting
     * @param errorCode    - error code witnessed
     * @param errorMessage - error message received; null if none
     */
    void onStarted(int errorCode, String errorMessage);

    /**
     * Called when streaming successfully stops
     */
    void onStopped();

}
