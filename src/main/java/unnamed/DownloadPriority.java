/*
 * HIGH, the only value, runs a download's worker at Thread.MAX_PRIORITY.
 */
package unnamed;

/**
 * Priority of a download's worker thread.
 */
public enum DownloadPriority {
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    DownloadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
