/*
 * Collects the device accounts whose names are e-mail addresses, without duplicates and in the
 * order the account manager lists them. getAccountEmails builds the list, getAccountEmailArray
 * copies it into an array, and isAccountEmail reads the accounts again on every call to test one
 * address.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountEmailHelper {
	public static ArrayList<String> getAccountEmails(Context context) {
		ArrayList<String> emails = new ArrayList<String>();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();

		for (Account account : accounts) {
			// A name is kept only if it matches the platform e-mail pattern as a whole; other
			// account names are skipped.
			Boolean isEmailPattern = emailPattern.matcher(account.name).matches();

			if (isEmailPattern) {

				String name = account.name;

				// The comparison is exact and case-sensitive, so two names that differ only in
				// letter case are both kept.
				if (!containsEmail(emails, name)) {
					emails.add(name);
				}
			}
		}

		return emails;
	}

	private static boolean containsEmail(ArrayList<String> emails, String email) {
		boolean contains = false;
		for (int i = 0; i < emails.size(); i++) {
			if (email.equals(emails.get(i))) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public static String[] getAccountEmailArray(Context context) {
		ArrayList<String> emails = getAccountEmails(context);
		String[] emailData = new String[emails.size()];
		emailData = emails.toArray(emailData);
		return emailData;
	}

	public static boolean isAccountEmail(Context context, String email) {
		boolean conrains = false;
		// An empty string returns false without querying the accounts; a null email throws here.
		if (!email.equals("")) {
			String[] emailData = getAccountEmailArray(context);
			if (emailData.length > 0) {
				for (int i = 0; i < emailData.length; i++) {
					if (email.equals(emailData[i])) {
						conrains = true;
					}
				}
			}
		}

		return conrains;
	}
}
