/*
 * Each enqueue gets an id and a task on a fixed pool; the task opens the URL through the
 * HttpClientFactory, tries again on a non-200 code or an exception, and on success streams the
 * body into a file. Every callback is posted to the main looper, so they arrive there in order
 * while the worker keeps going. A failure is reported once, after the last attempt.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs downloads on worker threads and reports their progress to the callbacks on the main
 * thread. A request is tried once more per retry before it fails.
 */
public class DownloadManager {
    /**
     * Shared by all managers, so ids are unique within the process and start at 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final HttpClientFactory httpClient;
    private final ThreadPoolExecutor executor;
    private final DownloadLogger logger;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Builder b) {
        httpClient = b.httpClient;
        // At most threadCount workers; further requests wait in the unbounded queue.
        executor = new ThreadPoolExecutor(b.threadCount, b.threadCount, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // idle workers end, so a manager that is dropped leaves no threads behind
        executor.allowCoreThreadTimeOut(true);
        logger = b.logger;
    }

    /**
     * Queues the request and returns its download id.
     */
    public int enqueue(final DownloadRequest request) {
        // The id is returned before the task runs, so callers can match it to later callbacks.
        final int id = nextId.getAndIncrement();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set for each task, since pool threads are reused.
                Thread.currentThread().setPriority(request.priority.threadPriority);
                int code = 0;
                String message = "";
                // retryCount 0 gives one attempt and 2 gives three.
                for (int attempt = 0; attempt <= request.retryCount; attempt++) {
                    HttpURLConnection connection = null;
                    try {
                        connection = httpClient.open(request.url, request.connectTimeoutMs, request.readTimeoutMs);
                        code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            message = connection.getResponseMessage();
                            // Non-200 answers are not logged; their message is kept for onFailure.
                            continue;
                        }
                        // An exception inside download, after onStart was posted, also leads to
                        // another attempt.
                        download(id, request, connection);
                        return;
                    } catch (Exception e) {
                        message = String.valueOf(e);
                        if (logger != null) logger.log(request.url + ": " + message);
                    } finally {
                        // Runs on every path, including return and continue.
                        if (connection != null) connection.disconnect();
                    }
                }
                // Copied into finals for the posted runnable; they hold the last attempt's values.
                final int failedCode = code;
                final String failedMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onFailure(id, failedCode, failedMessage);
                    }
                });
            }
        });
        return id;
    }

    private void download(final int id, final DownloadRequest request, HttpURLConnection connection) throws Exception {
        // -1 when the server sends no length; it is passed on as is.
        final long total = connection.getContentLength();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onStart(id, total);
            }
        });
        File dir = new File(request.outputPath);
        dir.mkdirs();
        // The file is named after the URL's last path part and is overwritten if it exists.
        final File file = new File(dir, request.url.substring(request.url.lastIndexOf('/') + 1));
        long written = 0;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Posts onProgress after each read; for example, a 20000-byte body read in full
            // 8192-byte chunks reports 8192, 16384 and 20000.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                written += n;
                final long progress = written;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.callback.onProgress(id, progress, total);
                    }
                });
            }
        } finally {
            // Streams close even when a write throws; the exception still reaches enqueue's loop.
            out.close();
            in.close();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted after the streams are closed, so the file is complete when these run.
                request.callback.onComplete(id, file.getPath());
                request.callback.onSuccess(id, file.getPath());
            }
        });
    }

    public static class Builder {
        private HttpClientFactory httpClient = HttpClientFactory.create(new HttpClientConfig.Builder().build());
        private int threadCount = 1;
        private DownloadLogger logger;

        /**
         * Returns the builder unchanged.
         */
        public Builder context(Context context) { return this; }
        public Builder httpClient(HttpClientFactory httpClient) { this.httpClient = httpClient; return this; }
        public Builder threadCount(int threadCount) { this.threadCount = threadCount; return this; }
        public Builder logger(DownloadLogger logger) { this.logger = logger; return this; }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
