package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds version limits, login and event state. Only the event-dismissed flag is persisted, in the
 * default shared preferences.
 */
public class AppSettings {
    private String installedVersion;
    private String latestVersion;
    private String minVersion;
    private String maxVersion;
    private boolean needsUpdate;
    private boolean loggedIn;
    private int eventCount;
    private boolean eventShown;
    private String category;
    private String serialKey;

    /**
     * Installed, min and max versions and the serial key start empty, category starts as "common",
     * and the counter and flags start cleared.
     */
    public AppSettings() {
        setInstalledVersion("");
        setMinVersion("");
        setMaxVersion("");
        setNeedsUpdate(false);
        setLoggedIn(false);
        setEventCount(0);
        setEventShown(false);
        setCategory("common");
        setSerialKey("");
    }

    public String getInstalledVersion() {
        return installedVersion;
    }

    public void setInstalledVersion(String installedVersion) {
        this.installedVersion = installedVersion;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public boolean isEventShown() {
        return eventShown;
    }

    public void setEventShown(boolean eventShown) {
        this.eventShown = eventShown;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSerialKey() {
        return serialKey;
    }

    public void setSerialKey(String serialKey) {
        this.serialKey = serialKey;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    @SuppressLint("DefaultLocale")
    public int compareInstalledVersion(String version) {
        // Dots are swapped for commas before splitting because split takes a regex, in which "."
        // matches any character.
        String[] localVerAry = getInstalledVersion().replace(".", ",").split(",");
        String localVerStr = "";
        String verAry[] = version.replace(".", ",").split(",");
        String verStr = "";

        try {
            localVerStr = String.format("%04d.%04d.%04d.%04d",
                    Integer.parseInt(localVerAry[0]),
                    Integer.parseInt(localVerAry[1]),
                    Integer.parseInt(localVerAry[2]),
                    Integer.parseInt(localVerAry[3]));

            verStr = String.format("%04d.%04d.%04d.%04d",
                    Integer.parseInt(verAry[0]),
                    Integer.parseInt(verAry[1]),
                    Integer.parseInt(verAry[2]),
                    Integer.parseInt(verAry[3]));
        } catch (Exception ex) {
            return 0;
        }

        return localVerStr.compareTo(verStr);
    }

    /**
     * Same comparison against a stored limit: slot 0 is the minimum, 1 the maximum, and any other
     * value the latest version.
     */
    @SuppressLint("DefaultLocale")
    public int compareToVersionSlot(String version, int slot) {
        String ver;
        switch (slot) {
            case 0:
                ver = getMinVersion();
                break;
            case 1:
                ver = getMaxVersion();
                break;
            default:
                ver = getLatestVersion();
                break;
        }
        String[] localVerAry = ver.replace(".", ",").split(",");
        String localVerStr = "";
        String verAry[] = version.replace(".", ",").split(",");
        String verStr = "";

        try {
            localVerStr = String.format("%04d.%04d.%04d.%04d",
                    Integer.parseInt(localVerAry[0]),
                    Integer.parseInt(localVerAry[1]),
                    Integer.parseInt(localVerAry[2]),
                    Integer.parseInt(localVerAry[3]));

            verStr = String.format("%04d.%04d.%04d.%04d",
                    Integer.parseInt(verAry[0]),
                    Integer.parseInt(verAry[1]),
                    Integer.parseInt(verAry[2]),
                    Integer.parseInt(verAry[3]));
        } catch (Exception ex) {
            return 0;
        }

        return localVerStr.compareTo(verStr);
    }

    /**
     * The key includes the current event count, so a dismissal covers only that event, and a new
     * count shows the event again.
     */
    public boolean isEventDismissed(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(String.format("not_show_event_%d", IntroUpdater.appConfig.getEventCount()), false);
    }

    public void setEventDismissed(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(String.format("not_show_event_%d", IntroUpdater.appConfig.getEventCount()), true);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
