/*
 * Every call goes through the wrapped context to the private AccountInfo preferences. isLoggedIn
 * reads false when the key was never written.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Base of the settings classes: a ContextWrapper, so subclasses open preference files and read
 * string resources directly, plus the account state kept in the "AccountInfo" preferences file.
 */
public class SettingsBase extends ContextWrapper {
	protected static final String ACCOUNT_PREFS = "AccountInfo";
	/**
	 * Written by the account login and logout code.
	 */
	protected static final String KEY_LOGGED_IN = "logined";
	protected static final String KEY_CHANNEL_CHECK_TIME = "channel_check_time";

	public SettingsBase(Context context) {
		super(context);
	}

	public boolean isLoggedIn() {
		return getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LOGGED_IN, false);
	}

	/**
	 * Stores the time of the last channel check; 0 means it has to be checked again.
	 */
	public void resetChannelCheckTime(long time) {
		SharedPreferences.Editor editor = getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_CHANNEL_CHECK_TIME, time);
		// commit writes synchronously and returns only once the value is stored, so a read made
		// right after this call sees it.
		editor.commit();
	}
}
