/*
 * run opens a connection, sets both timeouts and calls getResponseCode to send the request. Any
 * failure is logged, and the connection is always disconnected.
 */
package unnamed;

import com.dradalia.camerafi.CameraLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL on its own thread and drops the answer.
 */
public class UrlRequestThread extends Thread {
    /**
     * The same limit applies to connecting and to reading, so a stalled server holds the thread
     * for about 10 s per phase at most.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    private final String url;

    public UrlRequestThread(String url) {
        super("url_request");
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // getResponseCode sends the GET and waits for the status line. The body is never read.
            connection.getResponseCode();
        } catch (Exception e) {
            CameraLog.err(CameraLog.getMethodName(), CameraLog.getStackTraceToString(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
