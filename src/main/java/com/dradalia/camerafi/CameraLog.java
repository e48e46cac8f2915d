package com.dradalia.camerafi;

/**
 * The vl log facade under the name the app's classes use, with their names for plain lines
 * (log, info) and trace markers (traceStart, traceEnd).
 */
public class CameraLog extends vl {
	public static void log(String tag, String fmt, Object... args) {
		l(tag, fmt, args);
	}

	public static void info(String tag, String fmt, Object... args) {
		l(tag, fmt, args);
	}

	public static void traceStart(String name) {
		s(name);
	}

	public static void traceEnd(String name) {
		e(name);
	}
}
