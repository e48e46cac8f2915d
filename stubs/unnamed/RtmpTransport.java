// Stand-in for an RTMP client's connection to a live-streaming server, an outside service that
// cannot be reached here. connect() accepts any rtmp:// or rtmps:// address without opening a
// socket and refuses anything else; send() accepts the encoded data and drops it, unless a test
// made it fail with failNextSend, as a congested or dropped network would; close() ends the
// session.
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * RTMP connection to a live server (stand-in, see the comment above).
 */
public class RtmpTransport {
    private static final AtomicInteger nextSendError = new AtomicInteger();

    private final String url;
    private boolean connected;

    public RtmpTransport(String url) {
        this.url = url;
    }

    /**
     * Makes the next send of any connection fail with errno, once: 62 (timer expired, the network
     * can't keep up) or 32 (broken pipe, the server dropped the connection; the client reconnects
     * on its own). Only tests call this.
     */
    public static void failNextSend(int errno) {
        nextSendError.set(errno);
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
     * @return 0 when sent, else the errno of the failure.
     */
    public int send(boolean video, byte[] data, long timeUs, int flags) {
        if (!connected) throw new IllegalStateException("not connected");
        return nextSendError.getAndSet(0);
    }

    public void close() {
        connected = false;
    }
}
