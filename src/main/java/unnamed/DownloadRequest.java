/*
 * Immutable download settings that DownloadManager reads directly through package-private fields.
 * The builder starts with 10-second timeouts, no retries, HIGH priority and a callback that does
 * nothing; url and outputPath have no default.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * One download: the URL, the folder it is saved in under the URL's file name, timeouts, retries
 * and the callback.
 */
public class DownloadRequest {
    final String url;
    final String outputPath;
    final DownloadCallback callback;
    final int connectTimeoutMs;
    final int readTimeoutMs;
    final DownloadPriority priority;
    /**
     * Extra attempts after the first, so 0 means one try.
     */
    final int retryCount;

    /**
     * Copies the builder's values, so later builder changes do not affect this request.
     */
    private DownloadRequest(Builder b) {
        url = b.url;
        outputPath = b.outputPath;
        callback = b.callback;
        connectTimeoutMs = b.connectTimeoutMs;
        readTimeoutMs = b.readTimeoutMs;
        priority = b.priority;
        retryCount = b.retryCount;
    }

    public static class Builder {
        private String url;
        private String outputPath;
        /**
         * Not null by default, so a request built without a callback still runs.
         */
        private DownloadCallback callback = new DownloadCallback();
        private int connectTimeoutMs = 10000;
        private int readTimeoutMs = 10000;
        private DownloadPriority priority = DownloadPriority.HIGH;
        private int retryCount;

        public Builder url(String url) { this.url = url; return this; }
        public Builder outputPath(String outputPath) { this.outputPath = outputPath; return this; }
        public Builder callback(DownloadCallback callback) { this.callback = callback; return this; }
        /**
         * Cast to int milliseconds; for example, 30 seconds gives 30000.
         */
        public Builder connectTimeout(long time, TimeUnit unit) { connectTimeoutMs = (int) unit.toMillis(time); return this; }
        public Builder readTimeout(long time, TimeUnit unit) { readTimeoutMs = (int) unit.toMillis(time); return this; }
        public Builder priority(DownloadPriority priority) { this.priority = priority; return this; }
        public Builder retryCount(int retryCount) { this.retryCount = retryCount; return this; }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
