/*
 * Base activity for the streaming screens; it runs startup checks and offers dialog, toast and
 * teardown helpers. onCreate enables background handling, posts a notification, disables touch,
 * and loads settings and the tracker. It then checks the OS version and restores the personal and
 * business license states, which set the purchase flags in AppSettings2 and turn advertising on or
 * off before a SerialKeyAuthTask starts for each. The dialog helpers post to the UI thread and are
 * skipped while the activity is finishing. Pressing OK on an error dialog passes the message to
 * handleError, which clears saved account data after an authorization failure.
 */
package com.dradalia.camerafi.black;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.CameraLog;
import com.dradalia.camerafi.black.screen.ScreenCaptureService;
import com.dradalia.camerafi.mwlib.BackgroundAppCompatActivity;

import unnamed.AccountEmailHelper;
import unnamed.ApiResult;
import unnamed.AppFlags;
import unnamed.AppSettings2;
import unnamed.SerialKeyUtils;
import unnamed.DebugLog;
import unnamed.AppUtils;
import unnamed.ErrorMessages;
import unnamed.SerialKeyAuthTask;
import unnamed.VLiveComp;

public class CheckAndAlrtyActivity extends
BackgroundAppCompatActivity {

public AppFlags settings;
protected boolean userLeft = false;
protected Handler handler;
protected AlertDialog.Builder alertBuilder;
protected AlertDialog alertDialog;
protected Toast toast;
protected Runnable pendingRunnable;
boolean isActive = true;

@Override
public void onCreate(Bundle savedInstanceState) {
setBackgroundEnabled(true);

super.onCreate(savedInstanceState);

/* Create notification */
int iconSmall = R.drawable.ic_launcher;
String tickerNoti = getString(R.string.app_name);

// The notification uses the launcher drawable as its small icon, the app name as ticker text, the
// launcher mipmap as its large icon, and a fixed accent color.
showNotification(iconSmall, tickerNoti, R.mipmap.ic_launcher, Color.parseColor("#33cc99"));

setTouchEnabled(false);

settings = new AppFlags(this);

DebugLog.setLevel(((AppFlags.isTestMode) ? 15 : 0));

try {
    Analytics.defaultTracker = ((Analytics) getApplication())
            .getTracker(Analytics.TrackerType.APP_TRACKER);
} catch (ClassCastException e) {
    e.printStackTrace();
}

// The version result is not checked here: on old systems the dialog's OK button is what ends the
// app, and both license checks still run in the meantime.
checkAndroidVersion();
checkSerialKey();
checkBusinessSerialKey();
}

@Override
public void onBackgroundInit() {
}

@Override
protected void onUserLeaveHint() {
super.onUserLeaveHint();

// userLeft is true only between a user-initiated leave and the next onResume, which resets it.
userLeft = true;
}

@Override
public void onResume() {
if(userLeft){
	userLeft = false;
}

super.onResume();
}

/**
 * Below API 18 it shows a dialog that cannot be cancelled and whose OK button kills the process,
 * and returns false; on API 18 and above it returns true.
 */
protected boolean checkAndroidVersion() {
int version = android.os.Build.VERSION.SDK_INT;

CameraLog
.log(CameraLog.getMethodName(), "version:%d", version);
if (version < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
	showMessageDialog(getString(R.string.application_requires_version));
	return false;
}

return true;
}

/**
 * loadAuthState fills res: title carries the serial key and description the email, as the log
 * below shows. When that email belongs to a device account, purchased comes from res.isPublic, ads
 * for type 0 are enabled only when not purchased, and the stored key is authenticated again under
 * request code 1000. Otherwise the task starts with an empty key and email, and the user is
 * treated as unpurchased with ads on.
 */
protected void checkSerialKey() {

CameraLog.traceStart(CameraLog.getMethodName());
ApiResult res = new ApiResult();
SerialKeyUtils.loadAuthState(this, res);

if (AccountEmailHelper.isAccountEmail(this, res.description)) {
	AppSettings2.purchased = res.isPublic;
	AppUtils.setAdvertisingCodeEnabledForType(this, 0, !AppSettings2.purchased);
	new SerialKeyAuthTask(this).start(1000, res.title, res.description, null, false);
} else {
	new SerialKeyAuthTask(this).start(1000, "", "", null, false);
	AppSettings2.purchased = false;
	AppUtils.setAdvertisingCodeEnabledForType(this, 0, true);
}

CameraLog.log(
		CameraLog.getMethodName(),
		"serialkey : %s, email : %s, purchased : "
				+ AppSettings2.purchased, res.title,
		res.description);

CameraLog.traceEnd(CameraLog.getMethodName());

}

/**
 * This mirrors checkSerialKey for the business license, reading author as the key, category as the
 * email and isEnabled as the purchase flag. It uses ad type 1 and request code 1001.
 */
protected void checkBusinessSerialKey() {

CameraLog.traceStart(CameraLog.getMethodName());
ApiResult res = new ApiResult();
SerialKeyUtils.loadBusinessAuthState(this, res);

if (AccountEmailHelper.isAccountEmail(this, res.category)) {
	AppSettings2.businessPurchased = res.isEnabled;
	AppUtils.setAdvertisingCodeEnabledForType(this, 1, !AppSettings2.businessPurchased);
	new SerialKeyAuthTask(this).start(1001, res.author, res.category, null, false);
} else {
	new SerialKeyAuthTask(this).start(1001, "", "", null, false);
	AppSettings2.businessPurchased = false;
	AppUtils.setAdvertisingCodeEnabledForType(this, 1, true);
}

CameraLog.log(
		CameraLog.getMethodName(),
		"serialkey_business : %s, email_business : %s, purchased : "
				+ AppSettings2.businessPurchased, res.author,
		res.category);

CameraLog.traceEnd(CameraLog.getMethodName());

}

protected void showMessageDialog(String message) {

LinearLayout parentLayout = new LinearLayout(this);
TextView msg = new TextView(this);
parentLayout.addView(msg);
msg.setTextSize(18);
// After addView the parent has already given the TextView LinearLayout.LayoutParams, which is why
// the casts below hold.
LayoutParams msgParams = msg.getLayoutParams();
((LinearLayout.LayoutParams) msgParams).weight = LayoutParams.WRAP_CONTENT;
msgParams.height = LayoutParams.WRAP_CONTENT;
((LinearLayout.LayoutParams) msgParams).bottomMargin = 10;
((LinearLayout.LayoutParams) msgParams).leftMargin = 20;
((LinearLayout.LayoutParams) msgParams).rightMargin = 20;
((LinearLayout.LayoutParams) msgParams).topMargin = 20;
msg.setLayoutParams(msgParams);
if (message == getString(R.string.device_cannot_be_supported)) {
	msg.setText(R.string.device_cannot_be_supported);
}else{
	msg.setText(message);
}
// LinkMovementMethod makes any links in the message clickable.
msg.setMovementMethod(LinkMovementMethod.getInstance());

alertBuilder = new AlertDialog.Builder(this)
		.setView(parentLayout)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    exitApp();
					}
				}).setCancelable(false);

// A new dialog is created and shown only when none exists yet or the previous one is no longer
// showing, so repeated calls never stack dialogs. The builder is still replaced on every call.
if (alertDialog == null) {
	alertDialog = alertBuilder.create();
	alertDialog.show();
}else if(!alertDialog.isShowing()){
	alertDialog = alertBuilder.create();
	alertDialog.show();
}

}

/**
 * The task goes to the back and finishes before the process is killed, so no code after this call
 * runs.
 */
protected void exitApp() {
	moveTaskToBack(true);
	finish();
	android.os.Process.killProcess(android.os.Process.myPid());

}

protected void setFirstRun(boolean isFirstRun) {
SharedPreferences pref = PreferenceManager
		.getDefaultSharedPreferences(this);
SharedPreferences.Editor editor = pref.edit();

editor.putBoolean("is_first_run", isFirstRun);
// commit writes synchronously, so the flag is on disk before this method returns.
editor.commit();
}

/**
 * An empty hook for subclasses; showStep always delivers it on the UI thread.
 */
public void onStep(int step) {

}

/**
 * While a ScreenCaptureService instance exists, nothing is released and the method returns false.
 * Otherwise it stops the mux, codec and USB camera, then releases the microphones, USB manager and
 * built-in camera, in that order. An exception skips the remaining steps and is only logged, and
 * the method still returns true.
 */
protected boolean deleteVirtualNodes() {
if (ScreenCaptureService.instance != null) {
	Log.d("bmw", "deleteVNode return;");
	return false;
}

try {
    VLiveComp.stopMux(true);
    VLiveComp.stopCodec(false);
    VLiveComp.stopUsbCam();
    VLiveComp.releaseUsbMic();
    VLiveComp.releaseUsbManager();
    VLiveComp.releaseBuiltinCamera();
    VLiveComp.releaseAudioBuiltinMic();

} catch (Exception e) {
	CameraLog.log(CameraLog.getMethodName(),
			CameraLog.getStackTraceToString(e));
}

return true;
}

public void showCustomToast() {

LayoutInflater inflater = getLayoutInflater();
View layout = inflater.inflate(R.layout.custom_toast,
		null);

// The toast is kept in a field so cancelToast can dismiss it; each call replaces the reference
// with the newest toast.
toast = new Toast(CheckAndAlrtyActivity.this);
toast.setView(layout);
toast.setGravity(Gravity.CENTER, 0, 0);
toast.setDuration(Toast.LENGTH_SHORT);
toast.show();
}

public void cancelToast() {
if (toast != null) {
	toast.cancel();
}
}


/**
 * Both paths run onStep on the UI thread. With withThread false, the call goes through a new
 * background thread, so onStep is always queued for later. With withThread true and a caller
 * already on the UI thread, onStep runs immediately.
 */
public void showStep(final int step, boolean withThread) {

if (!withThread) {

	new Thread() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					onStep(step);
				}
			});
		}
	}.start();
} else {
	runOnUiThread(new Runnable() {
		public void run() {
			onStep(step);
		}
	});

}
}

public void keepScreenOn() {
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
}

/**
 * Only a message containing this exact phrase triggers clearing; null and every other message are
 * ignored.
 */
protected void handleError(String message) {
if (message == null) {
	return;
}
if (message.contains("user has not authorized application")) {
	clearAuthorization();
}
}

/**
 * Wipes the stored account, Twitch channel id and selected server, then commits once through the
 * settings editor so the changes are saved together.
 */
protected void clearAuthorization() {
settings.clearAccountInfo("", "", "");
settings.setTwitchChannelId("");
settings.setSelectedServer("");
settings.getEditor().commit();
}

/**
 * Starting from a fresh thread means the dialog is always posted to the UI thread's queue, even
 * when this method is called on the UI thread.
 */
public void showAlertOnUi(final String message) {
new Thread() {
	public void run() {
		runOnUiThread(new Runnable() {
			public void run() {
				showErrorDialog(message);
			}
		});
	}
}.start();
}

private void showErrorDialog(final String message) {
/* If activity is not being finished */
if (!AppUtils.isActivityFinishing(this)) {

	/* Show error dialog */
	new AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// on ok
							handleError(message);
						}
					}).setCancelable(false).show();
}
}

protected void onNegativeAction(final String message) {

}

/**
 * The OK button goes to handleError like an error dialog, and Cancel goes to onNegativeAction, an
 * empty hook for subclasses.
 */
private void showConfirmDialog(final String message) {
/* If activity is not being finished */
if (!AppUtils.isActivityFinishing(this)) {

	/* Show error dialog */
	new AlertDialog.Builder(this).setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// on ok
							handleError(message);
						}
					})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							// on cancel
							onNegativeAction(message);
						}
					}).setCancelable(false).show();
}
}

/**
 * Turns the code into text through ErrorMessages, then shows it with the same queued error dialog
 * as showAlertOnUi.
 */
public void showErrorCode(int errorCode) {
ErrorMessages messages = new ErrorMessages();
String message = messages.getMessage(this, errorCode);

showAlertOnUi(message);
}

public void showConfirmOnUi(final String message) {
new Thread() {
	public void run() {
		runOnUiThread(new Runnable() {
			public void run() {
				showConfirmDialog(message);
			}
		});
	}
}.start();
}

/**
 * Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the text into links.
 * The message view is looked up after show because the dialog creates its content views only when
 * it is first shown.
 */
public void showLinkDialog(final String message) {
	SpannableString s = new SpannableString(message);

	// link the strings
	Linkify.addLinks(s, Linkify.ALL);

	// load the dialog window
	AlertDialog helpDialog = new AlertDialog.Builder(this).setMessage(s)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create();

	try {
		helpDialog.show();
	} catch (Exception e) {
		e.printStackTrace();
	}

	// make messages hyperlinked
	((TextView) helpDialog.findViewById(android.R.id.message))
			.setMovementMethod(LinkMovementMethod.getInstance());
}

@Override
public void onEnterBackground(Context context) {

}

@Override
public void onEnterForeground(Context context) {

}

}
