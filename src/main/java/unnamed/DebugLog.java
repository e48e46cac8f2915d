/*
 * Provides static logging that is gated by bit flags in the global level and sent to Android Log
 * under one tag. debug and traceStart/traceEnd check the TRACE and INFO bits, error checks ERROR,
 * and each prepends a prefix chosen by index before log() formats and emits the text. stackTraceOf
 * turns an exception into CRLF-separated text.
 */
package unnamed;

import android.util.Log;

@SuppressWarnings("UnusedDeclaration")
public class DebugLog {
	/**
	 * Flags combine with OR: setLevel(FLAG_ERROR | FLAG_TRACE), which is 0x05, enables error() and
	 * debug() but not traceStart().
	 */
	public static final int FLAG_ERROR = 0x01;
	public static final int FLAG_WARN = 0x02;
	public static final int FLAG_TRACE = 0x04;
	public static final int FLAG_INFO = 0x08;
	public static final int FLAG_FORCE = 0x10000000;

	public static int level;

	private static String logTag = "applog";
	/**
	 * Indexed by n in the prefixed methods, so n must be 0 or 1; entry 0 is built from logTag when
	 * the class is initialised.
	 */
	private static String[] prefixes = new String[]{
			"[" + logTag + "] ",
			"[lib] ",
	};

	/**
	 * Returns the caller's method name only when TRACE is on; otherwise it returns an empty
	 * string.
	 */
	public static String currentMethodName() {
		if ((level & FLAG_TRACE) == 0) return "";

		Exception ex;
		try {
			throw new Exception("getMethodName");
		} catch (Exception e) {
			ex = e;
		}

		// Element 0 is this method and element 1 is its caller; a constructor is reported as its
		// class name followed by "<init>".
		StackTraceElement[] stackTrace = ex.getStackTrace();
		String methodName = stackTrace[1].getMethodName();
		if (methodName.equals("<init>")) {
			String className = stackTrace[1].getClassName();
			return String.format("%s %s", className, methodName);
		} else {
			return methodName;
		}
	}

	/**
	 * The " S->" and " <-E" suffixes mark the start and end of a traced section.
	 */
	private static void traceStartAt(String message, int n) {
		DebugLog.log(prefixes[n] + message + " S->", false);
	}

	private static void traceEndAt(String message, int n) {
		DebugLog.log(prefixes[n] + message + " <-E", false);
	}

	public static void logPrefixed(String prefix, int n, String message, Object... args) {
		DebugLog.log(prefixes[n] + prefix + " " + message, false, args);
	}

	public static void logPrefixedError(String prefix, int n, String message, Object... args) {
		DebugLog.log(prefixes[n] + prefix + " " + message, true, args);
	}

	public static void traceStart(String message) {
		if ((level & FLAG_INFO) != 0) {
			traceStartAt(message, 0);
		}
	}

	public static void traceEnd(String message) {
		if ((level & FLAG_INFO) != 0) {
			traceEndAt(message, 0);
		}
	}

	public static void debug(String method, String message, Object... args) {
		if ((level & FLAG_TRACE) != 0) {
			logPrefixed(method, 0, message, args);
		}
	}

	public static void error(String method, String message, Object... args) {
		if ((level & FLAG_ERROR) != 0) {
			logPrefixedError(method, 0, message, args);
		}
	}

	/**
	 * Overload resolution picks this version for Exception arguments and the Throwable version for
	 * other throwables; both return an empty string for null.
	 */
	public static String stackTraceOf(Exception ex) {
		StringBuffer sb = new StringBuffer();
		if (null != ex) {
			String exception = ex.getClass().toString();
			String message = ex.getMessage();
			StackTraceElement[] trace = ex.getStackTrace();
			appendStackTrace(sb, exception, message, trace);
		}
		return sb.toString();
	}

	public static String stackTraceOf(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		if (null != ex) {
			String exception = ex.getClass().toString();
			String message = ex.getMessage();
			StackTraceElement[] trace = ex.getStackTrace();
			appendStackTrace(sb, exception, message, trace);
		}
		return sb.toString();
	}


	private static void appendStackTrace(StringBuffer sb, String exceptionName, String message, StackTraceElement[] trace) {
		// getClass().toString() puts "class " before the name, so the first line reads "class
		// pkg.Name: message".
		sb.append(String.format("%s: %s\r\n", exceptionName, message));
		for (int i = 0; i < trace.length; i++) {
			sb.append(String.format("\tat %s.%s(%s:%d)\r\n", trace[i].getClassName(), trace[i].getMethodName(), trace[i].getFileName(), trace[i].getLineNumber()));
		}
	}

	/**
	 * Arguments are applied only when some are given, so a message containing % and no arguments
	 * is logged verbatim; a null format logs nothing.
	 */
	public static void log(String format, boolean error, Object... args) {
		if (null == format) return;
		if (0 != args.length) {
			format = String.format(format, args);
		}
		if (error) {
			Log.e(logTag, format);
		} else {
			Log.d(logTag, format);
		}
	}

	public static void setLevel(int level) {
		DebugLog.level = level;
	}

	public static int getLevel() {
		return level;
	}
}
