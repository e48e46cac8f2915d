/*
 * Reads back the authorization state that the serial-key task saves, copying each mode's four
 * preference values into ApiResult fields as named, and formats or joins serial-key text.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SerialKeyUtils {

    public static void loadAuthState(Context context, ApiResult apiResult) {
        // Missing entries come back as empty strings and false, so a device with no saved key
        // yields an unauthorized result.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        apiResult.title = preferences.getString("serialkey", "");
        apiResult.description = preferences.getString("email", "");
        apiResult.isPublic = preferences.getBoolean("isKeyAuth", false);
        apiResult.link = preferences.getString("expiryDate", "");
    }

    public static void loadBusinessAuthState(Context context, ApiResult apiResult) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        apiResult.author = preferences.getString("serialkey_business", "");
        apiResult.category = preferences.getString("email_business", "");
        apiResult.isEnabled = preferences.getBoolean("isKeyAuth_business", false);
        apiResult.url = preferences.getString("expiryDate_business", "");
    }

    // Formats a 15-character key as five dash-separated groups of three; returns "" for other lengths
    public static String formatSerialKey(String key) {
        String result = "";
        // Case and existing dashes are normalised first. For example, "abc-def-ghi-jkl-mno"
        // becomes "ABCDEFGHIJKLMNO" and then "ABC-DEF-GHI-JKL-MNO".
        String serialKey = key.toUpperCase().replace("-", "");

        if (serialKey.length() == 15) {
            result = serialKey.substring(0, 3);
            // The first group is taken above, so i runs from 1 to 4 over offsets 3, 6, 9 and 12.
            for (int i = 1; i < 5; i++) {
                result = result + "-"
                        + serialKey.substring(i * 3, i * 3 + 3);
            }
        }
        return result;
    }

    public static String joinKeyParts(String first, String last, String middle) {
        // The output order is first, middle, last, although middle is the third argument: ("A",
        // "C", "B") gives "A-B-C".
        return String.format("%s-%s-%s", first, middle, last);
    }

}
