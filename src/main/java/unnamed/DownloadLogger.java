/*
 * Gets one line, the URL and the exception, for each download attempt that throws.
 */
package unnamed;

/**
 * Receives the download manager's log lines.
 */
public interface DownloadLogger {
    void log(String str);
}
