/*
 * Holds the config values sent by the server, with version comparison and a per-event dismissal
 * flag. Versions compare as four dotted integers, each padded to four digits, so string order
 * follows numeric order. The dismissal helpers read the event id from the shared
 * IntroUpdater.appConfig instance, not from the object they are called on.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app config read from the server: versions, update and event state. Only the
 * event-dismissed flag is persisted, in the default shared preferences.
 */
public class AppConfig {
    private String newVersion;
    /**
     * The constructor leaves this null until setAudioVersion is called.
     */
    private String audioVersion;
    private String afterEffectVersion;
    private String webSourceVersion;
    private boolean notifyUpdate;
    private boolean forceUpdate;
    private int eventId;
    private boolean notifyEvent;
    private String category;
    private String videoId;

    /**
     * The new, after-effect and web-source versions and the video id start empty, category starts
     * as "common", and the event id and flags start cleared.
     */
    public AppConfig() {
        setNewVersion("");
        setAfterEffectVersion("");
        setWebSourceVersion("");
        setNotifyUpdate(false);
        setForceUpdate(false);
        setEventId(0);
        setNotifyEvent(false);
        setCategory("common");
        setVideoId("");
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNotifyUpdate() {
        return notifyUpdate;
    }

    public void setNotifyUpdate(boolean notifyUpdate) {
        this.notifyUpdate = notifyUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isNotifyEvent() {
        return notifyEvent;
    }

    public void setNotifyEvent(boolean notifyEvent) {
        this.notifyEvent = notifyEvent;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAfterEffectVersion() {
        return afterEffectVersion;
    }

    public void setAfterEffectVersion(String afterEffectVersion) {
        this.afterEffectVersion = afterEffectVersion;
    }

    public String getWebSourceVersion() {
        return webSourceVersion;
    }

    public void setWebSourceVersion(String webSourceVersion) {
        this.webSourceVersion = webSourceVersion;
    }

    public String getAudioVersion() {
        return audioVersion;
    }

    public void setAudioVersion(String audioVersion) {
        this.audioVersion = audioVersion;
    }

    @SuppressLint("DefaultLocale")
    public int compareNewVersion(String version) {
        // Dots are swapped for commas before splitting because split takes a regex, in which "."
        // matches any character.
        String[] localVerAry = getNewVersion().replace(".", ",").split(",");
        String localVerStr = "";
        // A null version throws here, outside the try.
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

        // Negative when the stored newVersion is older than version, positive when newer; only the
        // sign matters.
        return localVerStr.compareTo(verStr);
    }

    /**
     * Same comparison against a stored version: slot 0 is the after-effect version, 1 the
     * web-source version, and any other value the audio version.
     */
    @SuppressLint("DefaultLocale")
    public int compareToVersionSlot(String version, int slot) {
        String ver;
        switch (slot) {
            case 0:
                ver = getAfterEffectVersion();
                break;
            case 1:
                ver = getWebSourceVersion();
                break;
            default:
                ver = getAudioVersion();
                break;
        }
        // A null stored version throws here, outside the try; the audio version stays null until
        // it is set.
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

        // Same sign rule as compareNewVersion: negative when the stored version is older than the
        // one given.
        return localVerStr.compareTo(verStr);
    }

    /**
     * The key includes the current event id, so a dismissal covers only that event, and a new id
     * shows the event again.
     */
    public boolean isEventDismissed(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, so an event shows until it is dismissed.
        return pref.getBoolean(String.format("not_show_event_%d", IntroUpdater.appConfig.getEventId()), false);
    }

    /**
     * Writes true under the same key that isEventDismissed reads, and only ever sets it to true.
     */
    public void setEventDismissed(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(String.format("not_show_event_%d", IntroUpdater.appConfig.getEventId()), true);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
