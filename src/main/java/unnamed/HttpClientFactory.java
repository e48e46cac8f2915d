/*
 * Holds one HttpClientConfig and applies it to every connection that open creates.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections with a given configuration.
 */
public class HttpClientFactory {
    private final HttpClientConfig config;

    private HttpClientFactory(HttpClientConfig config) {
        this.config = config;
    }

    public static HttpClientFactory create(HttpClientConfig config) {
        return new HttpClientFactory(config);
    }

    /**
     * Returns the connection unconnected, since openConnection does not contact the server.
     * Timeouts are in milliseconds with 0 meaning no limit, and a non-HTTP URL fails the cast with
     * ClassCastException.
     */
    HttpURLConnection open(String url, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(config.followRedirects);
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        return connection;
    }
}
