/*
 * Stand-in for the crash reporting service (not served here): init only notes that reporting was
 * started; nothing is collected or sent.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void init(Application application) {
        Log.d("ErrorReporter", "crash reporting stand-in started for " + application.getPackageName());
    }
}
