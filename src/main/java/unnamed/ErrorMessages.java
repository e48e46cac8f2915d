/*
 * Picks a string resource for a failed-start code: two known codes map to fixed texts, and any
 * other code is filled into a general message.
 */
package unnamed;

import android.content.Context;

import com.dradalia.camerafi.black.R;

/**
 * Turns the error codes of a failed stream start (StreamStarter, StreamStateListener.onStarted)
 * into text for the user.
 */
public class ErrorMessages {
	/**
	 * StreamStarter: the server reported the stream as offline.
	 */
	private static final int ERROR_OFFLINE = -501;
	/**
	 * StreamStarter: starting the codec or the live output threw.
	 */
	private static final int ERROR_START_FAILED = -1024;

	/**
	 * Other codes come from the live output's connection result and are shown with their number.
	 */
	public String getMessage(Context context, int errorCode) {
		switch (errorCode) {
			case ERROR_OFFLINE:
				return context.getString(R.string.error_stream_offline);
			case ERROR_START_FAILED:
				return context.getString(R.string.error_stream_start_failed);
			default:
				// For example, code 5 puts 5 into the general text.
				return context.getString(R.string.error_stream_code, errorCode);
		}
	}
}
