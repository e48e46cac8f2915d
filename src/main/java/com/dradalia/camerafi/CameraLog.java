/*
 * Filters and formats the SDK's log lines. Each public logger tests one bit of the shared static
 * mDbgFilter and only then formats the text and hands it to TextLog.println with a matching
 * android.util.Log priority. The getMethodName helpers read the caller's frame from a fresh
 * Throwable's stack trace, so callers can tag their lines with their own method name.
 */
package com.dradalia.camerafi;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static log facade of the SDK. Each kind of line has a bit in mDbgFilter (CameraFiSdk's
 * DBG_FILTER_*) and is printed through TextLog only while that bit is set. The FILE bit
 * (0x10000000) is not read here: CameraFiSdk.setDebugFilter turns it into TextLog.mWhere.
 */
public class CameraLog {
	private static final int FILTER_INFO = 1;
	private static final int FILTER_ERROR = 2;
	private static final int FILTER_WARN = 4;
	private static final int FILTER_TRACE = 8;

	/**
	 * Starts at 0, so nothing is printed until CameraFiSdk.setDebugFilter sets bits.
	 */
	public static int mDbgFilter = 0;

	/**
	 * The name of the calling method; constructors give "ClassName <init>".
	 */
	public static String getMethodName() {
		// Index 1 is the caller, because index 0 is this method, where the Throwable was created.
		// Moving this expression into a shared helper would shift the caller to index 2.
		return nameOf(new Throwable().getStackTrace()[1]);
	}

	/**
	 * The calling method's name behind a tag, e.g. "[sr-v-ucam] setPaused".
	 */
	public static String getMethodName(String tag) {
		return "[" + tag + "] " + nameOf(new Throwable().getStackTrace()[1]);
	}

	private static String nameOf(StackTraceElement caller) {
		String methodName = caller.getMethodName();
		if (methodName.equals("<init>")) {
			return caller.getClassName() + " " + methodName;
		}
		return methodName;
	}

	/**
	 * Marks the start of a traced section; traceEnd(name) marks its end.
	 */
	public static void traceStart(String name) {
		if ((mDbgFilter & FILTER_TRACE) != 0) {
			TextLog.println(Log.DEBUG, name + " S->");
		}
	}

	public static void traceEnd(String name) {
		if ((mDbgFilter & FILTER_TRACE) != 0) {
			TextLog.println(Log.DEBUG, name + " <-E");
		}
	}

	/**
	 * The message is used as a format only when args are given, so a lone '%' is printed as is.
	 */
	public static void log(String tag, String fmt, Object... args) {
		if ((mDbgFilter & FILTER_INFO) != 0) {
			TextLog.println(Log.INFO, tag + " " + format(fmt, args));
		}
	}

	public static void info(String tag, String fmt, Object... args) {
		// info is only an alias: it tests the INFO bit, not a bit of its own.
		log(tag, fmt, args);
	}

	public static void err(String tag, String fmt, Object... args) {
		if ((mDbgFilter & FILTER_ERROR) != 0) {
			TextLog.println(Log.ERROR, tag + " " + format(fmt, args));
		}
	}

	public static void warn(String tag, String fmt, Object... args) {
		if ((mDbgFilter & FILTER_WARN) != 0) {
			TextLog.println(Log.WARN, tag + " " + format(fmt, args));
		}
	}

	private static String format(String fmt, Object... args) {
		// With args, format("%d ms", 5) gives "5 ms", and a malformed format makes String.format
		// throw out of the logger. With no args, the text is returned untouched.
		return args.length == 0 ? fmt : String.format(fmt, args);
	}

	/**
	 * The throwable as printStackTrace prints it, causes included.
	 */
	public static String getStackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
