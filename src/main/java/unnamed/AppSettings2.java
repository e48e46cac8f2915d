/*
 * Holds licence, purchase, ads and live-session flags as plain public static booleans that other
 * classes read and write directly. Nothing here saves or loads them, so every process starts with
 * all of them false. The fields are neither volatile nor locked, so any ordering between threads
 * has to come from the callers.
 */
package unnamed;

/**
 * Process-wide state flags kept only in memory. The purchase, Pro and ads flags start false and
 * are set only by the licence and billing code.
 */
public class AppSettings2 {
    // licence and purchase state
    public static boolean purchased = false;
    public static boolean businessPurchased = false;
    public static boolean defaultAuthorized = false;
    public static boolean businessAuthorized = false;
    public static boolean hasProLicense = false;
    public static boolean hasProSubscription = false;
    public static boolean adsRemoved = false;
    public static boolean isPaid = false;
    public static boolean isPro = false;
    public static boolean firstAdsFlag = false;
    public static boolean secondAdsFlag = false;

    // session state
    public static boolean isStreaming = false;
    public static boolean previewActive = false;
    public static boolean streamActive = false;
    public static boolean restartingRecording = false;
    public static boolean emergencyMode = false;
    public static boolean broadcastActive = false;
    public static boolean skipRecordingCallbacks = false;
}
