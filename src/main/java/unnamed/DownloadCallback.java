/*
 * Default callback with empty methods; DownloadManager posts each call to the main thread:
 * onStart, onProgress per chunk, then onComplete and onSuccess, or onFailure after every attempt
 * fails.
 */
package unnamed;

/**
 * Progress callback of a download started with AppUtils.enqueueDownload. Every method does
 * nothing here; subclasses override the ones they need.
 */
public class DownloadCallback {
	public void onStart(int downloadId, long totalBytes) {
	}

	public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
	}

	/**
	 * Called when the file is fully written, with its path.
	 */
	public void onComplete(int downloadId, String filePath) {
	}

	/**
	 * Called after onComplete, with the same path.
	 */
	public void onSuccess(int downloadId, String filePath) {
	}

	/**
	 * statusCode is the last HTTP code read, 0 if none was.
	 */
	public void onFailure(int downloadId, int statusCode, String errMsg) {
	}

	public void onCancel(int downloadId) {
	}
}
