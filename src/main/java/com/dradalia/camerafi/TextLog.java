/*
 * Sends each log line either to logcat or to an append-mode file, chosen per line from the public
 * mWhere and from whether the writer is open. init, reset and println are all synchronized on the
 * class, so lines from several threads do not interleave and the writer is never closed in the
 * middle of a write.
 */
package com.dradalia.camerafi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the SDK's log lines go. mWhere 2 sends them to logcat under tag(); 3 appends them to
 * vlive.log in the app's files directory, which init opens and reset closes.
 */
public class TextLog {
	private static final int WHERE_LOGCAT = 2;
	private static final int WHERE_FILE = 3;

	/**
	 * Set by CameraFiSdk.setDebugFilter. While the file is not open, lines go to logcat.
	 */
	public static int mWhere = WHERE_LOGCAT;

	private static final String TAG = "vlive";
	private static final String FILE_NAME = "vlive.log";
	private static final String LEVELS = "VDIWEA";

	private static PrintWriter sWriter;

	public static String tag() {
		return TAG;
	}

	/**
	 * Opens the log file for appending. A file that cannot be opened is reported to logcat and
	 * leaves output on logcat.
	 */
	public static synchronized void init(Context ctx) {
		// Closing any earlier writer first keeps a repeated init from leaving the old file open.
		reset();
		File file = new File(ctx.getFilesDir(), FILE_NAME);
		try {
			sWriter = new PrintWriter(new FileWriter(file, true));
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + file + ": " + e);
		}
	}

	public static synchronized void reset() {
		if (sWriter != null) {
			sWriter.close();
			sWriter = null;
		}
	}

	/**
	 * Writes one line with a android.util.Log priority (Log.DEBUG, Log.ERROR, ...). File lines
	 * read "yyyy-MM-dd HH:mm:ss.SSS D/vlive: message".
	 */
	static synchronized void println(int priority, String msg) {
		if (mWhere == WHERE_FILE && sWriter != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
			// Log priorities run from VERBOSE (2) to ASSERT (7), so priority minus VERBOSE indexes
			// LEVELS. For example, Log.WARN (5) gives index 3, which is 'W'. A priority outside
			// that range throws StringIndexOutOfBoundsException.
			sWriter.println(time + " " + LEVELS.charAt(priority - Log.VERBOSE) + "/" + TAG + ": " + msg);
			// Flushing after every line keeps the file complete up to the last line if the process
			// dies.
			sWriter.flush();
		} else {
			Log.println(priority, TAG, msg);
		}
	}
}
