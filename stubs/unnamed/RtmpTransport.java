// Stand-in for an RTMP client's connection to a live-streaming server, an outside service that
// cannot be reached here. connect() accepts any rtmp:// or rtmps:// address without opening a
// socket and refuses anything else; send() accepts the encoded data and drops it; close() ends
// the session.
package unnamed;

/**
 * RTMP connection to a live server (stand-in, see the comment above).
 */
public class RtmpTransport {
    private final String url;
    private boolean connected;

    public RtmpTransport(String url) {
        this.url = url;
    }

    /**
     * @return 0 when connected, -1 for an address that is not rtmp:// or rtmps://.
     */
    public int connect() {
        connected = url != null && url.matches("rtmps?://.+");
        return connected ? 0 : -1;
    }

    /**
     * Sends one encoded sample, or codec config when flags has BUFFER_FLAG_CODEC_CONFIG.
     */
    public void send(boolean video, byte[] data, long timeUs, int flags) {
        if (!connected) throw new IllegalStateException("not connected");
    }

    public void close() {
        connected = false;
    }
}
