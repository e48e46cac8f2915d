/*
 * Wraps a private SharedPreferences store named "StreamKey" as typed getters and setters. Each
 * getter returns a fixed default when its key is absent. Each setter writes and commits
 * synchronously. Some setters also push the new value into the live pipeline, in a set order,
 * through ScreenDimensions, VLiveComp and EncoderPresets. Examples are the stream and camera
 * resolution, encoding level, bitrate, fps and focus. Public static fields hold process-wide flags
 * and display labels, and the constructor fills the labels from resources. Provider checks combine
 * the stored selected server with login or channel state from the parent classes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.kyleduo.switchbutton.R;

/**
 * Extends SocialAccountSettings, so one instance reaches both the "StreamKey" store declared here
 * and the "FacebookInfo" store declared in the parent.
 */
public class AppFlags extends SocialAccountSettings {

    /**
     * Fills the static label fields from the given context's string resources. Because they are
     * static, each new instance overwrites them, and they stay null until the first instance is
     * built. The instance field streamKeyPrefs is initialised after super(context) returns and
     * before these assignments run.
     */
    public AppFlags(Context context) {
        super(context);

        // Localized labels
        encodingLevelHighText = this.getString(R.string.encoding_level_high_text);
        encodingLevelMediumText = this.getString(R.string.encoding_level_medium_text);
        encodingLevelLowText = this.getString(R.string.encoding_level_low_text);
        encodingLevelCustomText = this.getString(R.string.encoding_level_custom_text);
        internalStorageText = this.getString(R.string.internal_storage);
        sdCardText = this.getString(R.string.sd_card);
        // The speed unit labels are fixed literals rather than resources, so they do not follow
        // the device locale.
        speedUnitKphText = "Km/h";
        speedUnitMphText = "Mi/h";

    }

    // Initialize options
    public static boolean isRecording = false;
    /**
     * Process-wide flags held only in static fields. They are never written to the preference
     * store, so they return to these initial values whenever the process starts.
     */
    public static boolean isAutoFocus = true;
    public static boolean isAudioEnabled = true;
    public static boolean isPreviewing = false;
    public static boolean isDebugServer = false;
    public static boolean isFlashOn = false;
    public static boolean isMuted = false;
    public static boolean isOverlayShown = true;
    public static boolean isTestMode = false;
    public static boolean isLandscape = false;
    public static boolean isFullscreen = false;
    public static int retryCount = 2;

    public static boolean isNotificationEnabled = true;

    // Streaming providers
    public final static String PROVIDER_GOOGLE = "google";
    /**
     * Provider ids double as preference keys. saveServerConfig stores the app under the bare id
     * and the server URL under the id plus KEY_SERVER_URL_SUFFIX. The provider checks compare
     * getSelectedServer() against these ids with equals.
     */
    public final static String PROVIDER_FACEBOOK = "facebook";
    public final static String PROVIDER_PANDORATV = "pandoratv";
    public final static String PROVIDER_USTREAM = "ustream";
    public final static String PROVIDER_TWITCH = "twitch";
    public final static String PROVIDER_WOWZA = "wowza";
    public final static String PROVIDER_RTSP = "rtsp";
    public final static String PROVIDER_RTMP = "rtmp";
    public final static String PROVIDER_CAMERAFI = "camerafi";

    // Stream Key Preferences
    public final static String KEY_RTMP_URL = "RTMPURL";
    /**
     * Appended to a provider id, so "google" becomes the key "google_SERVERURL".
     */
    public final static String KEY_SERVER_URL_SUFFIX = "_SERVERURL";
    public final static String KEY_SELECTED_SERVER = "selected_server";
    public final static String KEY_OTHER_SERVER_BROADCAST_ID = "OtherServerBroadcastId";
    public final static String KEY_RESOLUTION = "resolution";
    /**
     * setResolution and the custom bitrate and fps methods recognise only 360p through 1080p.
     * 1440p and 2160p are handled only by setCameraResolution.
     */
    public final static String RESOLUTION_360P = "360p";
    public final static String RESOLUTION_480P = "480p";
    public final static String RESOLUTION_720P = "720p";
    public final static String RESOLUTION_1080P = "1080p";
    public final static String RESOLUTION_1440P = "1440p";
    public final static String RESOLUTION_2160P = "2160p";
    public final static String KEY_CAMERA_RESOLUTION = "camera_resolution";

    public final static String KEY_ENCODING_LEVEL = "encoding_level";
    public final static String ENCODING_LEVEL_HIGH = "encoding_level_high";
    public final static String ENCODING_LEVEL_MEDIUM = "encoding_level_medium";
    public final static String ENCODING_LEVEL_LOW = "encoding_level_low";
    public final static String ENCODING_LEVEL_CUSTOM = "encoding_level_custom";
    /**
     * Display labels for the encoding levels, set by the constructor. They are null until an
     * AppFlags has been constructed.
     */
    public static String encodingLevelHighText;
    public static String encodingLevelMediumText;
    public static String encodingLevelLowText;
    public static String encodingLevelCustomText;

    public final static String KEY_SAVE_LOCATION = "save_location";
    /**
     * These two constants are stored as values under KEY_SAVE_LOCATION rather than used as keys.
     * getSaveLocation falls back to the internal one.
     */
    public final static String KEY_SAVE_LOCATION_INT = "save_location_int";
    public final static String KEY_SAVE_LOCATION_EXT = "save_location_ext";

    public static String internalStorageText;
    public static String sdCardText;

    // FHD
    public final static String KEY_CUSTOM_FHD_FPS = "custom_fhd_fps";
    // HD
    public final static String KEY_CUSTOM_HD_FPS = "custom_hd_fps";
    // SD
    public final static String KEY_CUSTOM_SD_FPS = "custom_sd_fps";

    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;

    // Watermark
    public static final String KEY_WATERMARK = "Screen_Broadcast_WaterMark";
    /**
     * Values stored under KEY_WATERMARK. getWatermark returns WATERMARK_NONE when nothing has been
     * saved.
     */
    public static final int WATERMARK_NONE = 0;
    public static final int WATERMARK_TEXT = 1;
    public static final int WATERMARK_IMAGE = 2;
    /**
     * Path and ratio are written together by setWatermarkImage. Reads fall back to null and 1.0f
     * respectively.
     */
    public static final String KEY_WATERMARK_IMG_PATH = "Screen_Broadcast_WaterMark_Img_AbsolutePath";
    public static final String KEY_WATERMARK_IMG_RATIO = "Screen_Broadcast_WaterMark_Img_Ratio";

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;

    // Volume
    public final static String KEY_VOLUME = "volume";

    // Used Review
    public final static String KEY_USED_REVIEW = "used_review";

    // Unlock Effect
    public static final String PREFIX_UNLOCK_EFFECT = "unlock_effect_";

    // Unlock Audio
    public static final String PREFIX_UNLOCK_AUDIO = "unlock_audio_";

    // Speed Unit
    public final static String KEY_SPEED_UNIT = "speed_unit";
    /**
     * Values stored under KEY_SPEED_UNIT. getSpeedUnit falls back to the kph value.
     */
    public final static String SPEED_UNIT_KPH = "speed_unit_kph";
    public final static String SPEED_UNIT_MPH = "speed_unit_mph";

    public static String speedUnitMphText;
    public static String speedUnitKphText;

    // Video Recording Time
    public final static String KEY_VIDEO_RECORDING_TIME = "video_recording_time";

    // Maximum Storage Capacity
    public final static String KEY_MAXIMUM_STORAGE_CAPACITY = "maximum_storage_capacity";

    // Screen Orientation
    public final static String KEY_SCREEN_ORIENTATION = "screen_orentation";

    // Camera Mode
    public static final String KEY_CAMERA_MODE = "camera_mode";

    // Shock Sensor Sensitivity
    public static final String KEY_SHOCK_SENSOR_SENSITIVITY = "Shock_Sensor_Sensitivity";

    // Audio Recording
    public static final String KEY_AUDIO_RECORDING = "Audio_Recording";
    // Background Preview
    public static final String KEY_BACKGROUND_PREVIEW = "Background_Preview";
    // Camera Rotation
    public static final String KEY_CAMERA_ROTATION = "Camera_Rotation";
    // USB Camera Rotation
    public static final String KEY_USB_CAMERA_ROTATION = "USB_Camera_Rotation";

    // FHD
    public final static String KEY_CUSTOM_FHD_BITRATE = "custom_fhd_bitrate";
    // HD
    public final static String KEY_CUSTOM_HD_BITRATE = "custom_hd_bitrate";
    // SD
    public final static String KEY_CUSTOM_SD_BITRATE = "custom_sd_bitrate";

    // Back/Front Camera Facing
    public final static String KEY_CAMERA_FACING_INFO = "camera_facing_info";

    // Statusbar Height
    public final static String KEY_STATUS_BAR_HEIGHT = "StatusBar_Height";

    // Auto/Manual Camera Focus
    public final static String KEY_CAMERA_FOCUS_INFO = "camera_focus_info";

    // Broadcast mode
    public final static String KEY_BROADCAST_MODE = "broadcast_mode";

    // Include chat info
    public final static String KEY_INCLUDE_CHAT_INFO = "include_chat_info";

    public static int REQUEST_CODE_9000 = 9000;
    public static int REQUEST_CODE_9001 = 9001;
    public static int REQUEST_CODE_9002 = 9002;
    public static int REQUEST_CODE_9003 = 9003;
    public static int REQUEST_CODE_9004 = 9004;
    public static int REQUEST_CODE_9005 = 9005;
    public static int REQUEST_CODE_9006 = 9006;
    public static int REQUEST_CODE_9007 = 9007;
    public static int REQUEST_CODE_9008 = 9008;
    public static int REQUEST_CODE_9009 = 9009;
    public static int REQUEST_CODE_9010 = 9010;
    public static int REQUEST_CODE_5010 = 5010;


    // Floating Action Button
    public final static int FLOATING_BUTTON_OFF = 0;
    /**
     * Values stored under KEY_FLOATING_ACTION_BUTTON. getFloatingActionButton falls back to 0,
     * which equals FLOATING_BUTTON_OFF.
     */
    public final static int FLOATING_BUTTON_ON = 1;
    public final static int FLOATING_BUTTON_AUTO = 2;
    public final static String KEY_FLOATING_ACTION_BUTTON = "Screen_Broadcast_Floating_Action_Button";

    public final static int WATERMARK_OFF = 0;
    public final static int WATERMARK_ON = 1;

    public static boolean isFirstRun = true;

    public static boolean isVibrateEnabled = true;

    public static boolean isDebugMode = false;

    // Vehicle Type Preferences
    public final static String KEY_VEHICLE_TYPE = "Vehicle_Type";

    // Is shock sensor sensitivity value shown?
    public final static String KEY_SHOCK_SENSOR_VALUE_SHOW = "Shock_Sensor_Sensitivity_Value_Show";

    // Is impact detection recording?
    public final static String KEY_IMPACT_DETECTION_RECORDING = "Impact_Detection_Recording";

    public final static int DETECTION_OFF = 0;
    public final static int DETECTION_ON = 1;

    // Shock Sensor Default Sensitivity
    public static final int SHOCK_DEFAULT_SENSITIVITY = 2000;

    /**
     * Private keys, so these two settings are reachable only through their own getter and setter
     * pairs below.
     */
    private static final String KEY_CAMERAFI_TAG_ENABLE = "is_camerafi_tag_enable";
    private static final String KEY_YOUTUBE_BROADCAST_TYPE = "youtube_broadcast_type";

    // Shared Preferences for stream key, resolution, provider
    SharedPreferences streamKeyPrefs = this.getSharedPreferences("StreamKey", Context.MODE_PRIVATE);

    /**
     * Writes three keys in a single commit so they change together. The server URL goes under
     * provider plus suffix, the app goes under the bare provider id, and their plain concatenation
     * becomes the current RTMP URL. With serverUrl "srv/" and app "live", KEY_RTMP_URL becomes
     * "srv/live". No separator is inserted, so serverUrl must carry its own trailing slash if one
     * is needed. A null serverUrl or app turns into the text "null" inside the joined value.
     */
    public void saveServerConfig(String provider, String serverUrl, String app) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(provider+KEY_SERVER_URL_SUFFIX, serverUrl);
        prefsEditor.putString(provider, app);
        prefsEditor.putString(KEY_RTMP_URL, serverUrl+app);
        prefsEditor.commit();
    }

    /**
     * Overwrites only the combined URL; the per-provider server URL and app keep their stored
     * values.
     */
    public void saveRtmpUrl(String lastRtmpUrl) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_RTMP_URL, lastRtmpUrl);
        prefsEditor.commit();
    }

    /**
     * Returns "" when no server URL has been saved for this provider.
     */
    public String getServerUrl(String provider) {
        return streamKeyPrefs.getString(provider+KEY_SERVER_URL_SUFFIX, "");
    }

    /**
     * Reads the value under the bare provider id, which is where saveServerConfig puts the app
     * part.
     */
    public String getPrefString(String provider) {
        return streamKeyPrefs.getString(provider, "");
    }

    public String getRtmpUrl() {
        return streamKeyPrefs.getString(KEY_RTMP_URL, "");
    }

    /**
     * Applies a stream resolution in a fixed order: update the shared ScreenDimensions fields,
     * resize the built-in camera, and resize the USB camera to the new wide size. Then, only when
     * neither preview nor stream is active, refresh the watermark; finally persist the value and
     * reapply encoder presets. Because the commit comes before EncoderPresets.applyQuality,
     * anything it reads from this store already sees the new resolution. An unrecognised string,
     * such as 1440p, leaves ScreenDimensions untouched but is still stored and still triggers the
     * USB resize and preset reapply. A null resolution throws NullPointerException at the first
     * equals.
     */
    public void setResolution(String resolution) {
        if (resolution.equals(RESOLUTION_360P)) {
            ScreenDimensions.WIDE_WIDTH = 640;
            ScreenDimensions.WIDE_HEIGHT = 360;
            ScreenDimensions.HEADER_HEIGHT = 82;
            ScreenDimensions.TARGET_FPS = 25;
            ScreenDimensions.NARROW_WIDTH = 640;
            ScreenDimensions.NARROW_HEIGHT_PAD = 70;
            ScreenDimensions.ASPECT_RATIO = 0.0520833333333333;
            // For 360p the built-in camera is resized to the stream's own wide size, 640x360. The
            // three higher branches all pass a fixed 2560x1440 instead.
            this.resizeCamera(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT);
        } else if (resolution.equals(RESOLUTION_480P)) {
            ScreenDimensions.WIDE_WIDTH = 854;
            ScreenDimensions.WIDE_HEIGHT = 480;
            ScreenDimensions.HEADER_HEIGHT = 82;
            ScreenDimensions.TARGET_FPS = 25;
            ScreenDimensions.NARROW_WIDTH = 640;
            ScreenDimensions.NARROW_HEIGHT_PAD = 70;
            ScreenDimensions.ASPECT_RATIO = 0.0520833333333333;
            this.resizeCamera(2560, 1440);
        } else if (resolution.equals(RESOLUTION_720P)) {
            ScreenDimensions.WIDE_WIDTH = 1280;
            ScreenDimensions.WIDE_HEIGHT = 720;
            ScreenDimensions.HEADER_HEIGHT = 166;
            ScreenDimensions.TARGET_FPS = 51;
            ScreenDimensions.NARROW_WIDTH = 1280;
            ScreenDimensions.NARROW_HEIGHT_PAD = 141;
            ScreenDimensions.ASPECT_RATIO = 0.0520833333333333;
            this.resizeCamera(2560, 1440);
        } else if (resolution.equals(RESOLUTION_1080P)) {
            ScreenDimensions.WIDE_WIDTH = 1920;
            ScreenDimensions.WIDE_HEIGHT = 1080;
            ScreenDimensions.HEADER_HEIGHT = 250;
            ScreenDimensions.TARGET_FPS = 76;
            ScreenDimensions.NARROW_WIDTH = 1920;
            ScreenDimensions.NARROW_HEIGHT_PAD = 211;
            ScreenDimensions.ASPECT_RATIO = 0.0520833333333333;
            this.resizeCamera(2560, 1440);
        }

        // Runs for every input, so the USB camera always follows the current WIDE_WIDTH and
        // WIDE_HEIGHT. When no branch matched, these are the previous values.
        VLiveComp.resizeUsbCam(ScreenDimensions.WIDE_WIDTH, ScreenDimensions.WIDE_HEIGHT);

        if (!AppSettings2.previewActive && !AppSettings2.streamActive) {
            VLiveComp.checkWatermark();
            VLiveComp.updateWatermark360();
        }

        // Stored only after the live objects are updated, so an exception thrown above leaves the
        // old resolution in the store.
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_RESOLUTION, resolution);
        prefsEditor.commit();

        EncoderPresets.applyQuality(this, true);
    }

    /**
     * Resizes only the built-in camera; setResolution resizes the USB camera separately.
     */
    private void resizeCamera(int wide_width, int wide_height) {
        VLiveComp.resizeBuiltinCam(wide_width, wide_height);
    }

    /**
     * Falls back to 480p when unset. getCustomBitrate, getCustomFps and their setters all branch
     * on this value and re-read it on each comparison.
     */
    public String getResolution() {
        return streamKeyPrefs.getString(KEY_RESOLUTION, RESOLUTION_480P);
    }

    public void setSelectedServer(String selectedServer) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_SELECTED_SERVER, selectedServer);
        prefsEditor.commit();
    }

    public String getSelectedServer() {
        return streamKeyPrefs.getString(KEY_SELECTED_SERVER, "");
    }

    /**
     * Exact, case-sensitive comparison with the stored id. An unset selection ("") matches no
     * provider.
     */
    public boolean isGoogleServer() {
        if (this.getSelectedServer().equals(PROVIDER_GOOGLE))
            return true;
        return false;
    }

    /**
     * This and the Facebook checks call the same isLoggedIn() with no provider argument.
     */
    public boolean isGoogleNoAuth() {
        return this.isGoogleServer() && !isLoggedIn();
    }

    public boolean isGoogleAuthenticated() {
        return this.isGoogleServer() && isLoggedIn();
    }

    public boolean isFacebookServer() {
        if (this.getSelectedServer().equals(PROVIDER_FACEBOOK))
            return true;
        return false;
    }

    public boolean isFacebookNoAuth() {
        return this.isFacebookServer() && !isLoggedIn();
    }

    public boolean isFacebookAuthenticated() {
        return this.isFacebookServer() && isLoggedIn();
    }

    public boolean isPandoraServer() {
        if (this.getSelectedServer().equals(PROVIDER_PANDORATV))
            return true;
        return false;
    }

    /**
     * Login is inferred from the RTMP URL rather than from an account flag. Any non-empty
     * KEY_RTMP_URL counts, and that key is shared by all providers.
     */
    public boolean isPandoraLoggedIn() {
        return this.isPandoraServer() && !this.getRtmpUrl().isEmpty();
    }

    public boolean isPandoraNotLoggedIn() {
        return this.isPandoraServer() && this.getRtmpUrl().isEmpty();
    }

    public boolean isTwitchServer() {
        if (this.getSelectedServer().equals(PROVIDER_TWITCH))
            return true;
        return false;
    }

    /**
     * Depends on the channel-created flag kept in SocialAccountSettings, not on the Twitch login
     * flag.
     */
    public boolean isTwitchWithChannel() {
        return this.isTwitchServer() && this.isTwitchChannelCreated();
    }

    public boolean isTwitchWithoutChannel() {
        return this.isTwitchServer() && !this.isTwitchChannelCreated();
    }

    /**
     * True in exactly three cases: Google selected with isLoggedIn() false, Facebook selected with
     * isLoggedIn() false, or Twitch selected with a created channel. A logged-in Google or
     * Facebook selection, Twitch without a channel, and every other provider give false.
     */
    public boolean isSupportedServer() {
        return this.isGoogleNoAuth() || this.isFacebookNoAuth() || this.isTwitchWithChannel();
    }


    public void setCameraFacing(int cameraFacing) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_CAMERA_FACING_INFO, cameraFacing);
        prefsEditor.commit();
    }

    /**
     * Falls back to 0 when no facing has been saved.
     */
    public int getCameraFacing() {
        return streamKeyPrefs.getInt(KEY_CAMERA_FACING_INFO, 0);
    }

    /**
     * Falls back to 0 when no height has been stored through setStatusBarHeight.
     */
    public int getStatusBarHeight() {
        return streamKeyPrefs.getInt(KEY_STATUS_BAR_HEIGHT, 0);
    }

    public void setStatusBarHeight(int statusBarHeight) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_STATUS_BAR_HEIGHT, statusBarHeight);
        prefsEditor.commit();
    }

    /**
     * vbrFlagKey is declared near the end of the class, but as an instance field it is set before
     * any method can run. It differs from vbrModeKey, so setVbrFlag and setVbrMode keep
     * independent values with different defaults, false and true.
     */
    public void setVbrFlag(boolean flag) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(vbrFlagKey, flag);
        prefsEditor.commit();
    }

    public boolean getVbrFlag() {
        return streamKeyPrefs.getBoolean(vbrFlagKey, false);
    }

    /**
     * Applies the mode to the built-in camera before persisting, so the camera changes even if the
     * commit afterwards fails.
     */
    public void setCameraFocus(int cameraFocus) {
        VLiveComp.setBuiltinCamMode(cameraFocus);

        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_CAMERA_FOCUS_INFO, cameraFocus);
        prefsEditor.commit();
    }

    /**
     * Falls back to 0 when no focus mode has been saved.
     */
    public int getCameraFocus() {
        return streamKeyPrefs.getInt(KEY_CAMERA_FOCUS_INFO, 0);
    }

    public void setIncludeChat(int includeChat) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_INCLUDE_CHAT_INFO, includeChat);
        prefsEditor.commit();
    }

    public int getIncludeChat() {
        return streamKeyPrefs.getInt(KEY_INCLUDE_CHAT_INFO, 0);
    }

    public void setBroadcastMode(int broadcastMode) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_BROADCAST_MODE, broadcastMode);
        prefsEditor.commit();
    }

    /**
     * Falls back to 0. getCustomBitrate and getCustomFps choose their default tables from this
     * value.
     */
    public int getBroadcastMode() {
        return streamKeyPrefs.getInt(KEY_BROADCAST_MODE, 0);
    }

    /**
     * Commits before calling EncoderPresets.applyQuality, so the presets see the new level if they
     * read it from this store.
     */
    public void setEncodingLevel(String encodingLevel) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_ENCODING_LEVEL, encodingLevel);
        prefsEditor.commit();

        EncoderPresets.applyQuality(this, true);
    }

    public String getEncodingLevel() {
        // Falls back to the medium level when unset.
        return streamKeyPrefs.getString(KEY_ENCODING_LEVEL, ENCODING_LEVEL_MEDIUM);
    }

    public String getSaveLocation() {
        return streamKeyPrefs.getString(KEY_SAVE_LOCATION, KEY_SAVE_LOCATION_INT);
    }

    /**
     * The resolution tier picks the key: 1080p, 720p, or one key shared by 360p and 480p. The
     * broadcast mode picks only the fallback, so a stored value applies in every mode. Example:
     * mode 1 at 480p with nothing stored returns 880000, and mode 2 at 1080p with nothing stored
     * returns 6000000.
     */
    public int getCustomBitrate() {
        if (getBroadcastMode() == 0) {
            if (getResolution().equals(RESOLUTION_1080P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_FHD_BITRATE, 3300000);
            } else if (getResolution().equals(RESOLUTION_720P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_HD_BITRATE, 1650000);
            } else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_SD_BITRATE, 550000);
            }
        } else if (getBroadcastMode() == 1) {
            if (getResolution().equals(RESOLUTION_1080P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_FHD_BITRATE, 3300000);
            } else if (getResolution().equals(RESOLUTION_720P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_HD_BITRATE, 1650000);
            } else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_SD_BITRATE, 880000);
            }
        } else if (getBroadcastMode() == 2) {
            if (getResolution().equals(RESOLUTION_1080P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_FHD_BITRATE, 6000000);
            } else if (getResolution().equals(RESOLUTION_720P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_HD_BITRATE, 4000000);
            } else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_SD_BITRATE, 2500000);
            }
        }

        // Reached for a broadcast mode other than 0, 1 or 2, or for a stored resolution such as
        // 1440p that no branch handles.
        return 0;
    }

    /**
     * Writes under the current resolution tier's key regardless of broadcast mode, then pushes the
     * value to the video codec. When the resolution matches no tier, nothing is stored, the empty
     * edit is still committed, and the codec still receives the value.
     */
    public void setCustomBitrate(int customBitrate) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();

        if (this.getResolution().equals(RESOLUTION_1080P)) {
            prefsEditor.putInt(KEY_CUSTOM_FHD_BITRATE, customBitrate);
        } else if (this.getResolution().equals(RESOLUTION_720P)) {
            prefsEditor.putInt(KEY_CUSTOM_HD_BITRATE, customBitrate);
        } else if (this.getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
            prefsEditor.putInt(KEY_CUSTOM_SD_BITRATE, customBitrate);
        }
        prefsEditor.commit();

        VLiveComp.setVideoCodecBitrate(customBitrate);
    }

    /**
     * Uses the same tier selection as setCustomBitrate. The codec receives fps even when no key
     * was written.
     */
    public void setCustomFps(int fps) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();

        if (this.getResolution().equals(RESOLUTION_1080P)) {
            prefsEditor.putInt(KEY_CUSTOM_FHD_FPS, fps);
        } else if (this.getResolution().equals(RESOLUTION_720P)) {
            prefsEditor.putInt(KEY_CUSTOM_HD_FPS, fps);
        } else if (this.getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
            prefsEditor.putInt(KEY_CUSTOM_SD_FPS, fps);
        }

        prefsEditor.commit();

        VLiveComp.setVideoCodecFps(fps);
    }

    /**
     * Every recognised case falls back to 30, and modes 0 and 1 behave identically. Unlike
     * getCustomBitrate there is no mode 2 branch, so mode 2 returns 0, as do unrecognised
     * resolutions.
     */
    public int getCustomFps() {
        if (getBroadcastMode() == 0) {
            if (getResolution().equals(RESOLUTION_1080P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_FHD_FPS, 30);
            } else if (getResolution().equals(RESOLUTION_720P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_HD_FPS, 30);
            } else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_SD_FPS, 30);
            }
        } else if (getBroadcastMode() == 1) {
            if (getResolution().equals(RESOLUTION_1080P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_FHD_FPS, 30);
            } else if (getResolution().equals(RESOLUTION_720P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_HD_FPS, 30);
            } else if (getResolution().equals(RESOLUTION_360P) || getResolution().equals(RESOLUTION_480P)) {
                return streamKeyPrefs.getInt(KEY_CUSTOM_SD_FPS, 30);
            }
        }

        return 0;
    }

    public void setOtherServerBroadcastId(String broadcastId) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_OTHER_SERVER_BROADCAST_ID, broadcastId);
        prefsEditor.commit();
    }

    public String getOtherServerBroadcastId() {
        return streamKeyPrefs.getString(KEY_OTHER_SERVER_BROADCAST_ID, "");
    }

    public void setFloatingActionButton(int floatingActionButton) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_FLOATING_ACTION_BUTTON, floatingActionButton);
        prefsEditor.commit();
    }

    public int getFloatingActionButton() {
        return streamKeyPrefs.getInt(KEY_FLOATING_ACTION_BUTTON, 0);
    }

    /**
     * Separate from vbrFlagKey, so the two VBR settings never overwrite each other.
     */
    private String vbrModeKey = "isVBRMode";

    public void setVbrMode(boolean on) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(vbrModeKey, on);
        prefsEditor.commit();
    }

    /**
     * Falls back to true, so VBR mode counts as on until it is explicitly turned off.
     */
    public boolean isVbrMode() {
        return streamKeyPrefs.getBoolean(vbrModeKey, true);
    }

    public void setWatermark(int watermark) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_WATERMARK, watermark);
        prefsEditor.commit();
    }

    public int getWatermark() {
        return streamKeyPrefs.getInt(KEY_WATERMARK, WATERMARK_NONE);
    }

    public void setWatermarkImage(String watermarkImagePath, float watermarkImageRatio) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_WATERMARK_IMG_PATH, watermarkImagePath);
        prefsEditor.putFloat(KEY_WATERMARK_IMG_RATIO, watermarkImageRatio);
        prefsEditor.commit();
    }

    public String getWatermarkImagePath() {
        // The fallback is null, not "", so callers must check for null before using the path.
        return streamKeyPrefs.getString(KEY_WATERMARK_IMG_PATH, null);
    }

    public float getWatermarkRatio() {
        return streamKeyPrefs.getFloat(KEY_WATERMARK_IMG_RATIO, 1.0f);
    }

    public void setCameraFiTagEnabled(boolean isCameraFiTagEnabled) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(KEY_CAMERAFI_TAG_ENABLE, isCameraFiTagEnabled);
        prefsEditor.commit();
    }

    /**
     * Falls back to true when the tag setting has never been saved.
     */
    public boolean isCameraFiTagEnabled() {
        return streamKeyPrefs.getBoolean(KEY_CAMERAFI_TAG_ENABLE, true);
    }

    public void setYoutubeBroadcastType(int broadcastType) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_YOUTUBE_BROADCAST_TYPE, broadcastType);
        prefsEditor.commit();
    }

    public int getYoutubeBroadcastType() {
        // Falls back to 1 when no broadcast type has been saved.
        return streamKeyPrefs.getInt(KEY_YOUTUBE_BROADCAST_TYPE, 1);
    }

    public void setVolume(float volume) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putFloat(KEY_VOLUME, volume);
        prefsEditor.commit();
    }

    /**
     * Falls back to 1.0f when no volume has been saved.
     */
    public float getVolume() {
        return streamKeyPrefs.getFloat(KEY_VOLUME, 1.0f);
    }

    /**
     * getStringPref, getStringOrEmpty and getStringOrBlank read identically, with an empty-string
     * fallback. getStringWithDefault lets the caller choose the fallback.
     */
    public String getStringPref(String key){
        return streamKeyPrefs.getString(key, "");
    }

    /**
     * setStringPref, putStringPref, commitStringPref and saveStringPref each write one string
     * under an arbitrary key and commit it. They share the store with the fixed keys, so a caller
     * key equal to one of the KEY_ constants overwrites that setting.
     */
    public void setStringPref(String key, String value){
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public String getStringOrEmpty(String key){
        return streamKeyPrefs.getString(key, "");
    }


    public String getStringOrBlank(String key){
        return streamKeyPrefs.getString(key, "");
    }

    public void putStringPref(String key, String value){
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public void commitStringPref(String key, String value){
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    /**
     * Persists first, then resizes only the built-in camera. Unlike setResolution, it leaves
     * ScreenDimensions, the USB camera, the watermark and the encoder presets alone. It also
     * accepts 1440p (2560x1440) and 2160p (3840x2160). An unrecognised string falls back to the
     * initial 640x360 but is still stored.
     */
    public void setCameraResolution(String resolution) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_CAMERA_RESOLUTION, resolution);
        prefsEditor.commit();

        // Resize camera
        int wide_width = 640;
        int wide_height = 360;
        if (resolution.equals(RESOLUTION_360P)) {
            wide_width = 640;
            wide_height = 360;
        } else if (resolution.equals(RESOLUTION_480P)) {
            wide_width = 854;
            wide_height = 480;
        } else if (resolution.equals(RESOLUTION_720P)) {
            wide_width = 1280;
            wide_height = 720;
        } else if (resolution.equals(RESOLUTION_1080P)) {
            wide_width = 1920;
            wide_height = 1080;
        } else if (resolution.equals(RESOLUTION_1440P)) {
            wide_width = 2560;
            wide_height = 1440;
        } else if (resolution.equals(RESOLUTION_2160P)) {
            wide_width = 3840;
            wide_height = 2160;
        }

        VLiveComp.resizeBuiltinCamOnly(wide_width, wide_height);
    }

    /**
     * Stored under a key separate from the stream resolution; both fall back to 480p.
     */
    public String getCameraResolution() {
        return streamKeyPrefs.getString(KEY_CAMERA_RESOLUTION, RESOLUTION_480P);
    }

    public void setUsedReview(boolean usedReview) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(KEY_USED_REVIEW, usedReview);
        prefsEditor.commit();
    }

    public boolean isUsedReview() {
        return streamKeyPrefs.getBoolean(KEY_USED_REVIEW, false);
    }

    /**
     * The stored key is PREFIX_UNLOCK_AUDIO plus the caller's key, so "abc" becomes
     * "unlock_audio_abc". isUnlockAudio reads a missing entry as false.
     */
    public void setUnlockAudio(String key, boolean unlock) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(PREFIX_UNLOCK_AUDIO+key, unlock);
        prefsEditor.commit();
    }

    public boolean isUnlockAudio(String key) {
        return streamKeyPrefs.getBoolean(PREFIX_UNLOCK_AUDIO+key, false);
    }

    public void saveStringPref(String key, String value) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public String getStringWithDefault(String key, String defaultVal){
        return streamKeyPrefs.getString(key, defaultVal);
    }

    public void setSaveLocation(String saveLocation) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_SAVE_LOCATION, saveLocation);
        prefsEditor.commit();
    }

    public String getSpeedUnit() {
        return streamKeyPrefs.getString(KEY_SPEED_UNIT, SPEED_UNIT_KPH);
    }

    public void setSpeedUnit(String speedUnit) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_SPEED_UNIT, speedUnit);
        prefsEditor.commit();
    }

    public int getVideoRecordingTime() {
        return streamKeyPrefs.getInt(KEY_VIDEO_RECORDING_TIME, 5);
    }

    public void setVideoRecordingTime(int videoRecordingTime) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_VIDEO_RECORDING_TIME, videoRecordingTime);
        prefsEditor.commit();
    }

    /**
     * Falls back to 10 * 1024 = 10240, stored and read as a long.
     */
    public long getMaximumStorageCapacity() {
        return streamKeyPrefs.getLong(KEY_MAXIMUM_STORAGE_CAPACITY, 10 * 1024);
    }

    public void setMaximumStorageCapacity(long maximumStorageCapacity) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putLong(KEY_MAXIMUM_STORAGE_CAPACITY, maximumStorageCapacity);
        prefsEditor.commit();
    }

    public int getScreenOrientation() {
        return streamKeyPrefs.getInt(KEY_SCREEN_ORIENTATION, 0);
    }

    public void setScreenOrientation(int screenOrientation) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_SCREEN_ORIENTATION, screenOrientation);
        prefsEditor.commit();
    }

    /**
     * Falls back to 1 when no camera mode has been saved.
     */
    public int getCameraMode() {
        return streamKeyPrefs.getInt(KEY_CAMERA_MODE, 1);
    }

    public void setCameraMode(int cameraMode) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_CAMERA_MODE, cameraMode);
        prefsEditor.commit();
    }

    /**
     * Falls back to SHOCK_DEFAULT_SENSITIVITY, which is 2000.
     */
    public int getShockSensorSensitivity() {
        return streamKeyPrefs.getInt(KEY_SHOCK_SENSOR_SENSITIVITY, SHOCK_DEFAULT_SENSITIVITY);
    }

    public void setShockSensorSensitivity(int shockSensorSensitivity) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_SHOCK_SENSOR_SENSITIVITY, shockSensorSensitivity);
        prefsEditor.commit();
    }

    public int getAudioRecording() {
        return streamKeyPrefs.getInt(KEY_AUDIO_RECORDING, 0);
    }

    public void setAudioRecording(int audioRecording) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_AUDIO_RECORDING, audioRecording);
        prefsEditor.commit();
    }

    public int getBackgroundPreview() {
        return streamKeyPrefs.getInt(KEY_BACKGROUND_PREVIEW, 0);
    }

    public void setBackgroundPreview(int backgroundPreview) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_BACKGROUND_PREVIEW, backgroundPreview);
        prefsEditor.commit();
    }

    public int getCameraRotation() {
        return streamKeyPrefs.getInt(KEY_CAMERA_ROTATION, 0);
    }

    public void setCameraRotation(int cameraRotation) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_CAMERA_ROTATION, cameraRotation);
        prefsEditor.commit();
    }

    public int getUsbCameraRotation() {
        return streamKeyPrefs.getInt(KEY_USB_CAMERA_ROTATION, 0);
    }

    public void setUsbCameraRotation(int usbCameraRotation) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_USB_CAMERA_ROTATION, usbCameraRotation);
        prefsEditor.commit();
    }

    // Vehicle Type method
    public int getVehicleType() {
        return streamKeyPrefs.getInt(KEY_VEHICLE_TYPE, 0);
    }

    public void setVehicleType(int vehicleType) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putInt(KEY_VEHICLE_TYPE, vehicleType);
        prefsEditor.commit();
    }

    // Is shock sensor sensitivity value shown? method
    public boolean isShockSensorValueShown() {
        // Both display and impact-recording flags fall back to false.
        return streamKeyPrefs.getBoolean(KEY_SHOCK_SENSOR_VALUE_SHOW, false);
    }

    public void setShockSensorValueShown(boolean shockSensorValueShown) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(KEY_SHOCK_SENSOR_VALUE_SHOW, shockSensorValueShown);
        prefsEditor.commit();
    }

    // Is impact detection recording? method
    public boolean isImpactDetectionRecording() {
        return streamKeyPrefs.getBoolean(KEY_IMPACT_DETECTION_RECORDING, false);
    }

    public void setImpactDetectionRecording(boolean impactDetectionRecording) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putBoolean(KEY_IMPACT_DETECTION_RECORDING, impactDetectionRecording);
        prefsEditor.commit();
    }

    // Recording and broadcast session state, kept across restarts
    public static boolean cameraReady = false;
    public static boolean isSdCardMounted = false;
    public static boolean bannerAdsEnabled = true;
    public static boolean refreshBannerOnHide = false;
    /**
     * English literals that the constructor does not replace with resources, unlike the encoding
     * and storage labels.
     */
    public static String privacyPublicText = "Public";
    public static String privacyUnlistedText = "Unlisted";
    public static String privacyFriendsText = "Friends";
    public static String privacyPrivateText = "Private";

    /**
     * Private final instance field used by setVbrFlag and getVbrFlag.
     */
    private final String vbrFlagKey = "vbr_flag";
    /**
     * Of these session keys, this class writes only the timer start time, title and privacy
     * status. The others are only read here, though getEditor lets a caller write any of them.
     */
    public final static String KEY_TIMER_START_TIME = "timer_start_time";
    public final static String KEY_BROADCAST_START_TIME = "broadcast_start_time";
    public final static String KEY_BROADCAST_STARTED = "broadcast_started";
    public final static String KEY_BROADCAST_CONTINUABLE = "broadcast_continuable";
    public final static String KEY_RECORD_STARTED = "record_started";
    public final static String KEY_STREAM_STARTED = "stream_started";
    public final static String KEY_RECOVERY_PENDING = "recovery_pending";
    public final static String KEY_TITLE = "title";
    public final static String KEY_PRIVACY_STATUS = "privacy_status";

    public long getTimerStartTime() {
        return streamKeyPrefs.getLong(KEY_TIMER_START_TIME, 0L);
    }

    public void setTimerStartTime(long timerStartTime) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putLong(KEY_TIMER_START_TIME, timerStartTime);
        prefsEditor.commit();
    }

    /**
     * Returns 0 when unset, and getDurationMillis treats 0 as no broadcast start.
     */
    public long getBroadcastStartTime() {
        return streamKeyPrefs.getLong(KEY_BROADCAST_START_TIME, 0L);
    }

    /**
     * Each session flag below reads false when its key is absent.
     */
    public boolean isBroadcastStarted() {
        return streamKeyPrefs.getBoolean(KEY_BROADCAST_STARTED, false);
    }

    public boolean isBroadcastContinuable() {
        return streamKeyPrefs.getBoolean(KEY_BROADCAST_CONTINUABLE, false);
    }

    public boolean isRecordStarted() {
        return streamKeyPrefs.getBoolean(KEY_RECORD_STARTED, false);
    }

    public boolean isStreamStarted() {
        return streamKeyPrefs.getBoolean(KEY_STREAM_STARTED, false);
    }

    public boolean isRecoveryPending() {
        return streamKeyPrefs.getBoolean(KEY_RECOVERY_PENDING, false);
    }

    public String getTitle() {
        return streamKeyPrefs.getString(KEY_TITLE, "");
    }

    public void setTitle(String title) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_TITLE, title);
        prefsEditor.commit();
    }

    public String getPrivacy() {
        // Falls back to lowercase "public", which is a different string from the display label
        // privacyPublicText ("Public").
        return streamKeyPrefs.getString(KEY_PRIVACY_STATUS, "public");
    }

    public void setPrivacyStatus(String privacyStatus) {
        SharedPreferences.Editor prefsEditor = streamKeyPrefs.edit();
        prefsEditor.putString(KEY_PRIVACY_STATUS, privacyStatus);
        prefsEditor.commit();
    }

    /**
     * The editor is not committed here; the caller commits it.
     */
    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, so pending changes on one are not visible through reads
        // until that editor is committed.
        return streamKeyPrefs.edit();
    }

    // Live output options read by StreamManager
    public int getOrientationOption() {
        return streamKeyPrefs.getInt("orientation_option", 1);
    }

    public boolean isCloseOnNetworkError() {
        return streamKeyPrefs.getBoolean("close_on_network_error", false);
    }

    /**
     * Falls back to EncoderPresets.BITRATE_6000K when no maximum has been saved.
     */
    public int getMaxBitrate() {
        return streamKeyPrefs.getInt("max_bitrate", EncoderPresets.BITRATE_6000K);
    }

    /**
     * The primary output falls back to adaptive and the secondary does not; these options use
     * inline key strings, not KEY_ constants.
     */
    public boolean isPrimaryOutputAdaptive() {
        return streamKeyPrefs.getBoolean("primary_output_adaptive", true);
    }

    public boolean isSecondaryOutputAdaptive() {
        return streamKeyPrefs.getBoolean("secondary_output_adaptive", false);
    }

    /**
     * Replaces the stored account with the given values and marks it logged out.
     */
    public void clearAccountInfo(String email, String name, String accountId) {
        // Writes to the ACCOUNT_PREFS store, not streamKeyPrefs, in one commit. That covers the
        // three given values plus the logged-in flag set to false. getUserName reads
        // "account_name" back from the same store.
        SharedPreferences.Editor editor = getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("account_email", email);
        editor.putString("account_name", name);
        editor.putString("account_id", accountId);
        editor.putBoolean(KEY_LOGGED_IN, false);
        editor.commit();
    }

    // Broadcast report fields read by EffectReporter
    public String getUserName() {
        // Opens the account store by name on each call and returns "" when no name has been
        // stored.
        return getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).getString("account_name", "");
    }

    public String getBroadcastId() {
        // Returns "" when no broadcast id has been stored.
        return streamKeyPrefs.getString("broadcast_id", "");
    }

    /**
     * View counts sampled during the broadcast, stored comma-separated, oldest first.
     */
    public List<Long> getViewSamples() {
        // An unset value splits into one empty piece, which the isEmpty check skips, giving an
        // empty list. "5,12,9" gives [5, 12, 9], and an inner empty piece as in "5,,9" is skipped.
        // A piece that is not a plain long, including one with spaces such as " 12", makes
        // Long.parseLong throw NumberFormatException.
        List<Long> samples = new ArrayList<>();
        for (String sample : streamKeyPrefs.getString("view_samples", "").split(",")) {
            if (!sample.isEmpty()) samples.add(Long.parseLong(sample));
        }
        return samples;
    }

    public long getPeakViews() {
        // Starts at 0, so an empty list gives 0; samples 5, 12, 9 give 12. The stored string is
        // re-read and re-parsed on each call.
        long peak = 0;
        for (long views : getViewSamples()) peak = Math.max(peak, views);
        return peak;
    }

    public long getDurationMillis() {
        // A start of 0 means none was stored and gives 0. Otherwise the result is wall-clock time
        // since the stored start: a start of 1000 with a current time of 61000 gives 60000.
        // Because currentTimeMillis follows the system clock, a clock change can make the result
        // negative.
        long start = getBroadcastStartTime();
        return start == 0 ? 0 : System.currentTimeMillis() - start;
    }
}
