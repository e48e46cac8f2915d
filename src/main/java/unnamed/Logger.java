/*
 * Static logging front end over Android's Log that writes every message under one tag. init reads
 * DEBUG from the app's BuildConfig by reflection; until that lookup yields true, the gated methods
 * return empty or do nothing. The gated methods are getCallerName, logStart, logEnd, and the
 * logDebug and logError forms without prefixType. All output goes through printLog, which formats
 * only when arguments are present. Exceptions can also be rendered to text.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class Logger {
    private static final String TAG = "bmw";
    private static final String[] PREFIXES = { "[bmw] ", "[app] " };

    /**
     * Stays false when the BuildConfig lookup returns null, because init then leaves it unchanged.
     */
    private static boolean debugEnabled = false;

    public static void init(Context c)
    {
        Object b = getBuildConfigValue(c, "DEBUG");
        if( b != null ) {
            debugEnabled = (boolean)b;
        }
    }

    public static String getCallerName() {
        String caller = "";
        if (! debugEnabled)
            return caller;

        try {
            throw new Exception("getMethodName");
        } catch(Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            caller = stack[1].getMethodName();		    // [0] is current, [1] is calling
            // Constructors report "<init>", so the fully qualified class name is prepended, giving
            // for example "pkg.Foo <init>".
            if( caller.equals("<init>")) {
                caller = String.format("%s %s", stack[1].getClassName(), caller);
            }
        }

        return caller;
    }

    private static void logStart(String cname, int prefixType) {
        printLog(PREFIXES[0] + cname + " S->", false);
    }

    private static void logEnd(String cname, int prefixType) {
        printLog(PREFIXES[0] + cname + " <-E", false);
    }

    /**
     * prefixType indexes PREFIXES, so only 0 and 1 are valid; this form and the logError below it
     * log regardless of debugEnabled.
     */
    public static void logDebug(String caller, int prefixType, String format, Object ... a)
    {
        printLog(PREFIXES[prefixType] + caller + " " + format, false, a);
    }
    public static void logError(String caller, int prefixType, String format, Object ... a)
    {
        printLog(PREFIXES[prefixType] + caller + " " + format, true, a);
    }

    public static void logStart(String cname) {
        if (debugEnabled)
            printLog(PREFIXES[0] + cname + " S->", false);
    }

    public static void logEnd(String cname) {
        if (debugEnabled)
            printLog(PREFIXES[0] + cname + " <-E", false);
    }
    public static void logDebug(String caller, String format, Object ... a) {
        if (debugEnabled)
            logDebug(caller, 0, format, a);
    }

    public static void logError(String caller, String format, Object ... a) {
        if (debugEnabled)
            logError(caller, 0, format, a);
    }

    /**
     * Null gives "". Otherwise the first line uses Class.toString, e.g. "class
     * java.io.IOException: msg", followed by one "\tat Class.method(File:line)" line per frame,
     * all ending in CRLF.
     */
    public static String getStackTraceString(Exception e) {
        StringBuffer sb = new StringBuffer();
        if( e != null ) {
            appendStackTrace(sb, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }

        return sb.toString();
    }
    public static String getStackTraceString(Throwable e) {
        StringBuffer sb = new StringBuffer();
        if( e != null ) {
            appendStackTrace(sb, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }

        return sb.toString();
    }

    private static void appendStackTrace(StringBuffer sb, String exceptionName, String message, StackTraceElement[] stackTrace) {
        sb.append(String.format("%s: %s\r\n", exceptionName, message));
        for(int i = 0; i < stackTrace.length; i++) {
            sb.append(String.format("\tat %s.%s(%s:%d)\r\n",
                    stackTrace[i].getClassName(),
                    stackTrace[i].getMethodName(),
                    stackTrace[i].getFileName(),
                    stackTrace[i].getLineNumber()
            ));
        }
    }

    private static void printLog(String msg, boolean printAsError, Object ... a) {
        if (msg == null) {
            return;
        }

        // Without arguments the text is logged verbatim, so a literal % is harmless; with
        // arguments the whole string, prefix and caller included, serves as the format pattern.
        if( a.length != 0 ) {
            msg = String.format(msg, a);
        }

        if (printAsError) {
            Log.e(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }

    /**
     * Looks up the class named by the package name plus ".BuildConfig", so it is found only when
     * the application id matches the Java package of BuildConfig; any failure returns null.
     */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return null;
    }
}
