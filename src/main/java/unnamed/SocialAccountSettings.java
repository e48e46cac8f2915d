/*
 * Persists account details for two social providers in a single private SharedPreferences store
 * named "FacebookInfo". It holds the Facebook id, requester type and permalink, along with the
 * Twitch login flag, profile, status, channel, game and stream key. Each setter writes and commits
 * synchronously, and each getter returns "", 0 or false when its key is absent. saveTwitchInfo
 * writes the profile and sets the login flag together, while clearTwitchLogin clears only the
 * flag. setTwitchChannelCreated(false) also calls resetChannelCheckTime(0L) before storing the
 * flag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sits between SettingsBase and AppFlags, whose isTwitchWithChannel and isTwitchWithoutChannel
 * read isTwitchChannelCreated from here.
 */
public class SocialAccountSettings extends SettingsBase {

    public SocialAccountSettings(Context context) {
        super(context);
    }

    // Facebook Info Preferences
    SharedPreferences facebookInfoPrefs = this.getSharedPreferences("FacebookInfo", Context.MODE_PRIVATE);
    private String facebookIdKey = "facebook_id";
    private String requesterTypeKey = "requester_type";
    private String permalinkUrlKey = "permalink_url";

    public void setFacebookId(String facebookId) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(facebookIdKey, facebookId);
        editor.commit();
    }

    public String getFacebookId() {
        return facebookInfoPrefs.getString(facebookIdKey, "");
    }

    public void setRequesterType(int requesterType) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putInt(requesterTypeKey, requesterType);
        editor.commit();
    }

    public int getRequesterType() {
        return facebookInfoPrefs.getInt(requesterTypeKey, 0);
    }

    public void setPermalinkUrl(String permalinkUrl) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(permalinkUrlKey, permalinkUrl);
        editor.commit();
    }

    public String getPermalinkUrl() {
        return facebookInfoPrefs.getString(permalinkUrlKey, "");
    }

    // Twitch Info Preferences
    private String twitchLoggedInKey = "twitch_logined";
    /**
     * The Twitch keys live in the same "FacebookInfo" store as the Facebook keys above.
     */
    private String twitchEmailKey = "twitch_email";
    private String twitchNameKey = "twitch_name";
    private String twitchLogoKey = "twitch_logo";
    private String twitchStatusKey = "twitch_status";
    private String twitchChannelIdKey = "twitch_channel_id";
    private String twitchChannelCreatedKey = "twitch_channel_created";
    private String twitchGameKey = "twitch_game";
    private String twitchStreamKeyKey = "twitch_streamkey";


    public boolean isTwitchLoggedIn() {
        return facebookInfoPrefs.getBoolean(twitchLoggedInKey, false);
    }

    /**
     * Only the login flag is cleared; email, name, logo, status, channel and stream key stay
     * stored and are still returned by their getters.
     */
    public void clearTwitchLogin() {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putBoolean(twitchLoggedInKey, false);
        editor.commit();
    }


    /**
     * Profile fields and the login flag go into one commit, so this call never leaves the flag
     * true beside a partly saved profile.
     */
    public void saveTwitchInfo(String twitchEmail, String twitchName, String twitchLogo) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(twitchEmailKey, twitchEmail);
        editor.putString(twitchNameKey, twitchName);
        editor.putString(twitchLogoKey, twitchLogo);
        editor.putBoolean(twitchLoggedInKey, true);
        editor.commit();
    }

    public String getTwitchEmail() {
        return facebookInfoPrefs.getString(twitchEmailKey, "");
    }

    public String getTwitchName() {
        return facebookInfoPrefs.getString(twitchNameKey, "");
    }

    public String getTwitchLogo() {
        return facebookInfoPrefs.getString(twitchLogoKey, "");
    }

    public void setTwitchStatus(String twitchStatus) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(twitchStatusKey, twitchStatus);
        editor.commit();
    }

    public String getTwitchStatus() {
        return facebookInfoPrefs.getString(twitchStatusKey, "");
    }

    public void setTwitchChannelId(String twitchChannelId) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(twitchChannelIdKey, twitchChannelId);
        editor.commit();
    }

    public String getTwitchChannelId() {
        return facebookInfoPrefs.getString(twitchChannelIdKey, "");
    }

    /**
     * The reset runs before the flag is written, so if it throws, the stored created flag keeps
     * its old value.
     */
    public void setTwitchChannelCreated(boolean twitchChannelCreated) {
        // If channel is deleted, reset the channel check time
        if (twitchChannelCreated == false) {
            resetChannelCheckTime(0L);
        }
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putBoolean(twitchChannelCreatedKey, twitchChannelCreated);
        editor.commit();
    }

    /**
     * Falls back to false, so Twitch counts as having no channel until
     * setTwitchChannelCreated(true) is called.
     */
    public boolean isTwitchChannelCreated() {
        return facebookInfoPrefs.getBoolean(twitchChannelCreatedKey, false);
    }

    public void setTwitchGame(String twitchGame) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(twitchGameKey, twitchGame);
        editor.commit();
    }

    public String getTwitchGame() {
        return facebookInfoPrefs.getString(twitchGameKey, "");
    }

    public void setTwitchStreamKey(String twitchStreamKey) {
        SharedPreferences.Editor editor = facebookInfoPrefs.edit(); // open editor
        editor.putString(twitchStreamKeyKey, twitchStreamKey);
        editor.commit();
    }

    public String getTwitchStreamKey() {
        return facebookInfoPrefs.getString(twitchStreamKeyKey, "");
    }
}
