/*
 * Reads Android system properties through reflection on android.os.SystemProperties, which is
 * looked up once when the class loads. Each getter resolves the matching static method by name and
 * signature on every call and invokes it. Any failure is swallowed and the caller gets the
 * supplied default, or null from the one-argument get. A missing class counts as a failure,
 * because the field stays null and getMethod then throws NullPointerException inside the try.
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Reflective access to android.os.SystemProperties; every getter falls back to its default on failure.
 */
public class SystemProperty {

    /**
     * Null when the class cannot be found, as on a plain JVM, and the getters then fall back.
     */
    private static final Class SYSTEM_PROPERTIES = loadSystemPropertiesClass();

    private final static Class loadSystemPropertiesClass() {
        Class temp = null;
        try {
            temp = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            temp = null;
        }

        return temp;
    }

    public static String get(String key) {
        String result = null;
        try {
            Method getMethodStr = SYSTEM_PROPERTIES.getMethod("get", String.class);

            result = (String) getMethodStr.invoke(null, key);

        } catch (Exception e) {
        }

        return result;
    }
    
    public static String get(String key, String def) {
        String result = def;
        try {
            Method getMethodStr = SYSTEM_PROPERTIES.getMethod("get", String.class, String.class);

            result = (String) getMethodStr.invoke(null, key, def);

        } catch (Exception e) {
        }

        return result;
    }

    public static boolean getBoolean(String key, boolean def) {
        boolean result = def;
        try {
            Method getMethodBoolean = SYSTEM_PROPERTIES.getMethod("getBoolean", String.class,
                    boolean.class);

            // The result is unboxed from Boolean here; a null return would throw inside the try
            // and also yield the default.
            result = (Boolean) getMethodBoolean.invoke(null, key, def);

        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(String key, int def) {
        int result = def;
        try {
            Method getMethodInt = SYSTEM_PROPERTIES.getMethod("getInt", String.class, int.class);

            result = (Integer) getMethodInt.invoke(null, key, def);

        } catch (Exception e) {
        }
        return result;
    }

    public static long getLong(String key, long def) {
        long result = def;
        try {
            Method getMethodLong = SYSTEM_PROPERTIES.getMethod("getLong", String.class, long.class);

            result = (Long) getMethodLong.invoke(null, key, def);

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Throws AssertionError, so even a reflective construction cannot produce an instance.
     */
    private SystemProperty() {
        throw new AssertionError("no instances");
    }
}
