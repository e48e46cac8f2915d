/*
 * Opens a mail app with a prefilled feedback message to a fixed support recipient, and builds a
 * device description text for such messages. Both methods log a trace on entry and exit through
 * CameraLog.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.dradalia.camerafi.CameraLog;

public class FeedbackHelper {
	public FeedbackHelper() {
		CameraLog.traceStart(CameraLog.getMethodName());

		CameraLog.traceEnd(CameraLog.getMethodName());
	}

	public static void sendFeedbackEmail(Activity context, String subject, String text) {
		CameraLog.traceStart(CameraLog.getMethodName());

		String[] recipient = new String[] {
				"help@support.example"
		};

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		// The message/rfc822 type narrows the matching activities to mail handlers; if none
		// exists, startActivity throws ActivityNotFoundException.
		emailIntent.setType("message/rfc822");

		context.startActivity(emailIntent);

		CameraLog.traceEnd(CameraLog.getMethodName());
	}

	public static String buildDeviceInfo(String blackboxInfo) {
		CameraLog.traceStart(CameraLog.getMethodName());

		String deviceInfo = "";

		// Each of the four lines ends with a newline, for example "Model : X(Y)\n".
		deviceInfo += String.format("Model : %s(%s)\n", Build.MODEL, Build.PRODUCT);
		deviceInfo += String.format("Manufacturer : %s\n", Build.MANUFACTURER);
		deviceInfo += String.format("Android version : %s\n", Build.VERSION.RELEASE);
		deviceInfo += String.format("Kernel version : %s(%s)\n", System.getProperty("os.version"),
				Build.VERSION.INCREMENTAL);
		// blackboxInfo is appended after the fourth line with no separator of its own; a null
		// value appends the text "null".
		deviceInfo += blackboxInfo;

		CameraLog.traceEnd(CameraLog.getMethodName());

		return deviceInfo;
	}
}
