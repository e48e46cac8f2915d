/*
 * Static helpers for an Android app: unit and time conversion, screen metrics, bitmap decoding and
 * cropping, sharing and URL intents, file and classpath-resource copying, version parsing, and
 * preference-backed state. Most methods are independent, but a few share static state. The
 * status-bar height and display density are cached on first use. Two device-model flags are fixed
 * when the class loads. setAdvertisingCodeEnabledForType stores a per-type preference and then
 * recomputes the AppSettings2 flags that isAdsFlagSet reads. addRecentItem and getRecentItems
 * share a numbered key scheme in AppFlags preferences, so the writer must keep indexes contiguous
 * from 0 for the reader to find every entry.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class AppUtils {
    /**
     * Cached top inset of the window's visible frame, shared by every caller; stays 0 until an
     * Activity context is measured with a nonzero top.
     */
    private static int statusBarHeight;

    /**
     * Measures only when given an Activity and keeps the first nonzero value. With any other
     * context it returns whatever was cached before, which is 0 if no Activity has been measured
     * yet.
     */
    public static int getStatusBarHeight(Context context) {
        Rect rectangle = new Rect();
        if (AppUtils.isActivityContext(context)) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // A measured top of 0 leaves the cache at 0, so the next Activity call measures again.
            if (AppUtils.statusBarHeight == 0) {
                statusBarHeight = rectangle.top;
            }
        }
        return AppUtils.statusBarHeight;
    }

    /**
     * A null or non-Activity context counts as not finishing, so callers can pass any Context.
     */
    public static boolean isActivityFinishing(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        } else {
            return false;
        }
    }

    /**
     * Accepts only ASCII digits with no sign, decimal point or spaces. The pattern allows zero
     * digits, so "" returns true; null returns false.
     */
    public static boolean isNumeric(String str) {
        if (str != null) {
            return Pattern.matches("^[0-9]*$", str);
        }
        return false;
    }

    /**
     * Display density cached by dpToPx and pxToDp on first use and shared by both. It is never
     * refreshed, so later configuration changes are not picked up.
     */
    protected static float density = 0;

    /**
     * Opens the file with MediaExtractor and reads the sample rate and channel count of its audio
     * tracks into a new TrackAudioFormat.
     */
    public static TrackAudioFormat getAudioFormat(String file) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        TrackAudioFormat audioFormat = new TrackAudioFormat();
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(file);
            int trackCount = mediaExtractor.getTrackCount();
            DebugLog.debug(DebugLog.currentMethodName(), "trackCount:%d", trackCount);
            // With several audio tracks the last one wins. Any failure, including a track without
            // a MIME type, leaves the default TrackAudioFormat values.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                String mimeTypeString = mediaFormat.getString(MediaFormat.KEY_MIME);
                DebugLog.debug(DebugLog.currentMethodName(), "mime:%s", mimeTypeString);
                if (mimeTypeString.contains("audio")) {
                    audioFormat.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    audioFormat.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    DebugLog.debug(DebugLog.currentMethodName(), "audioFormat" + audioFormat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the native extractor on both the success and failure
            // paths.
            mediaExtractor.release();
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
        return audioFormat;
    }

    /**
     * Rounds by adding 0.5 before truncating. Example with density 2.625: 16 dp gives 42.0 + 0.5,
     * so 42 px.
     */
    public static int dpToPx(Context context, int dp) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding. Example with density 2.625: 100 px is 38.095 +
     * 0.5, so 38 dp.
     */
    public static int pxToDp(Context context, int px) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (px / density + 0.5f);
    }

    public static String getConnectedCameraInfo(Context context) {
        // Returns "" when the preference has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("connected_camera_info", "");
    }

    /**
     * Decodes in two passes. The first pass reads only the image bounds. The second decodes with
     * an integer subsampling factor chosen so that both sides stay at or above 1280x720 where
     * possible.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bmOptions);

        int photoWidth = bmOptions.outWidth;
        int photoHeight = bmOptions.outHeight;
        int targetWidth = 1280;
        int targetHeight = 720;
        // Integer division per axis, keeping the smaller quotient. Example: 4000x3000 gives min(3,
        // 4) = 3. Images smaller than the target give 0, and BitmapFactory decodes values of 1 or
        // less at full size.
        int scaleFactor = Math.min(photoWidth / targetWidth, photoHeight / targetHeight);

        Log.d("bmw", "scaleFactor: " + scaleFactor);

        // Must be reset, or the second decode would again return only bounds and no pixels.
        bmOptions.inJustDecodeBounds = false;

        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(path, bmOptions);
    }

    public static String getLanguage(Context context) {
        // Language code of the resources' current configuration locale, e.g. "en"; region and
        // variant are dropped.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * True when either flag is set. setAdvertisingCodeEnabledForType recomputes both flags from
     * the stored preferences.
     */
    public static boolean isAdsFlagSet() {
        return
                AppSettings2.firstAdsFlag ||
                AppSettings2.secondAdsFlag;
    }

    /**
     * Reads versionName of the app's own package and returns "" if the package lookup throws.
     */
    public static String getAppVersionName(Context context)
    {
        String appVersionName = "";

        try
        {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
        }

        return appVersionName;
    }

    /**
     * Decodes percent escapes as UTF-8 and turns "+" into a space. It returns null only if UTF-8
     * is reported as unsupported. Malformed escapes make URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public static String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * False for a null context, a missing connectivity service or no active network; otherwise the
     * active network's connected state.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    isNetworkConnected = info.isConnected();
                }
            }
        }
        return isNetworkConnected;
    }

    /**
     * Wraps a plain-text ACTION_SEND in a system chooser. The subject comes from appSettings, and
     * the title and chooser label come from string resources.
     */
    public static void shareText(Context context, AppFlags appSettings, String text) {
        int shareTextResId = R.string.share;

        int titleResId = R.string.title;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_SUBJECT, appSettings.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_TITLE, context.getString(titleResId));
        intent.setType("text/plain");

        intent = Intent.createChooser(intent, context.getString(shareTextResId));
        // NEW_TASK is set so the chooser can be launched from a non-Activity context such as a
        // service or the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Builds one package-targeted ACTION_SEND for every activity that can receive plain text,
     * leaving out one fixed package name. The first intent becomes the chooser's main target and
     * the rest are offered as initial intents.
     */
    public static void shareTextExcludingFacebook(Context context, AppFlags appSettings, String text) {
        int shareTextResId = R.string.share;

        int titleResId = R.string.title;

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Each package appears once per matching activity, so a package with two share activities
        // gets two targeted intents.
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;

            if (packageName.equals("com.facebook.katana")) {
                continue;
            }

            Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            targetedShareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(titleResId));
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, appSettings.getTitle());
            targetedShareIntent.setPackage(packageName);

            targetedShareIntents.add(targetedShareIntent);
        }

        // No app left to share with
        if (targetedShareIntents.isEmpty()) {
            return;
        }

        // remove(0) takes the first target out of the list so it is not offered twice through
        // EXTRA_INITIAL_INTENTS.
        Intent intent = Intent.createChooser(targetedShareIntents.remove(0), context.getString(shareTextResId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        context.startActivity(intent);
    }

    /**
     * Below API 23 the overlay permission is granted at install time, so true is returned without
     * a check.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    /**
     * Any failure to start the view activity, such as no app handling the URI, is only printed and
     * the call returns normally.
     */
    public static void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isActivityContext(Context context) {
        if (context != null && context instanceof Activity) {
            return true;
        }
        return false;
    }

    /**
     * Evaluated once when the class loads. The model name is lowercased with Locale.US and its
     * spaces are removed, then it is tested with substring matches, so a model containing any
     * listed token is included.
     */
    public static boolean isLgDeviceGroupOne = (Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-f700") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h830") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-us992") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h820") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-vs987") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-ls992"));

    /**
     * Same normalization and substring matching as isLgDeviceGroupOne, with a different set of
     * model tokens; also fixed at class load.
     */
    public static boolean isLgDeviceGroupTwo = (Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lgm-g600") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h870ds") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h870") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h871") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h872") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h873") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-ls993") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-as993") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-us997") ||
            Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-vs988"));

    /**
     * Maps the center of a span of width pixels starting at x to the range -1..1 across
     * totalWidth. Example: x=0, width=100, totalWidth=1000 gives 100/1000 - 1 = -0.9.
     */
    public static double toNormalizedX(float x, int width, int totalWidth) {
        return (x * 2.0f + width) / totalWidth - 1.0;
    }

    /**
     * Same mapping as toNormalizedX with the sign flipped, so the top of the area is +1 and the
     * bottom is -1. Example: y=0, height=100, totalHeight=1000 gives 1 - 0.1 = 0.9.
     */
    public static double toNormalizedY(float y, int height, int totalHeight) {
        return 1.0 - (double) (y * 2.0f + height) / totalHeight;
    }

    /**
     * Multiplies the ratio by 3.6. Example: 1000 over 360 gives about 2.78 × 3.6 = 10.0. The
     * division is in double, so a zero duration yields Infinity or NaN rather than an exception.
     */
    public static double toKilometersPerHour(long distance, long duration) {
        return ((double)distance / duration) * 60 * 60 / 1000;
    }

    /**
     * Splits microseconds into hours, minutes and seconds by repeated subtraction. Example:
     * 3,725,000,000 µs is 3725 s, which gives 1 h, then 2 min, then 5 s, so "01:02:05". Under an
     * hour the result is "MM:SS".
     */
    public static String formatMicrosAsTime(long microseconds) //to HH:MM:SS, or MM:SS without hours
    {
        long hours = (microseconds / 1000) / 1000 / 3600; //h
        microseconds = microseconds - (hours * 3600 * 1000000);
        long minutes = (microseconds / 1000) / 1000 / 60; //m
        microseconds = microseconds - (minutes * 60 * 1000000);
        long seconds = (microseconds / 1000) / 1000 % 60; //s

        String strTime = "";
        if (hours > 0) {
            strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            strTime = String.format("%02d:%02d", minutes, seconds);
        }
        return strTime;
    }

    /**
     * Sizes the overlay source and the base node inside a baseCroppedWidth x baseCroppedHeight
     * sink, then places the overlay at the base's bottom-right corner, inset by percentage
     * margins, and writes its normalized position back through setX and setY. Example: a 1920x1080
     * sink, a 1920x1080 base fitting width at ratio 1.0, and a 640x360 source fitting width at
     * ratio 0.25 give a 480x270 overlay. With 0.05 margins, the overlay center is at (1584, 891)
     * and the position is (0.65, -0.65).
     */
    public static void calculateOverlayPosition(
            Object calcObj,
            Object calcObjSrc,
            float calcWidthMarginPercent,
            float calcHeightMarginPercent,
            Object refObjSrc,
            Object callbackObj,
            int baseCroppedWidth,
            int baseCroppedHeight
    ) throws Exception {
        VideoNodeGraph layoutCalculator = (VideoNodeGraph) calcObj;
        TextureSource source = (TextureSource) calcObjSrc;
        TextureSource base = (TextureSource) refObjSrc;

        Log.d("oasess", String.format(". sinkW: %d", baseCroppedWidth));
        Log.d("oasess", String.format(". sinkH: %d", baseCroppedHeight));

        int srcW = source.getCurrentFormat().width;
        int srcH = source.getCurrentFormat().height;
        Log.d("oasess", String.format(". srcW: %d", srcW));
        Log.d("oasess", String.format(". srcH: %d", srcH));

        // The source's size ratios and fit flags are looked up by the source's own index in the
        // node graph, and callbackObj is passed through unchanged.
        double srcRatioW = layoutCalculator.getWidth(calcObjSrc, layoutCalculator.indexOf(calcObjSrc), callbackObj);
        double srcRatioH = layoutCalculator.getHeight(calcObjSrc, layoutCalculator.indexOf(calcObjSrc), callbackObj);
        boolean srcMarW = layoutCalculator.isFitWidth(calcObjSrc, layoutCalculator.indexOf(calcObjSrc), callbackObj);
        boolean srcMarH = layoutCalculator.isFitHeight(calcObjSrc, layoutCalculator.indexOf(calcObjSrc), callbackObj);
        Log.d("oasess", String.format(". srcMarW: %b", srcMarW));
        Log.d("oasess", String.format(". srcMarH: %b", srcMarH));

        int calcSrcW = 0;
        int calcSrcH = 0;

        //-------------------------------------
        // Calculate the result image boundary.
        //-------------------------------------
        if (srcMarW) {
            calcSrcW = (int) Math.round(baseCroppedWidth * srcRatioW);
            calcSrcH = (int) Math.round(calcSrcW * ((double) srcH / srcW));
            Log.d("oasess", String.format(". calcSrcW(w): %d", calcSrcW));
            Log.d("oasess", String.format(". calcSrcH(w): %d", calcSrcH));
        } else if (srcMarH) {
            calcSrcH = (int) Math.round(baseCroppedHeight * srcRatioH);
            calcSrcW = (int) Math.round(calcSrcH * ((double) srcW / srcH));
            Log.d("oasess", String.format(". calcSrcW(h): %d", calcSrcW));
            Log.d("oasess", String.format(". calcSrcH(h): %d", calcSrcH));
        } else {
            return;
        }

        // The base format is checked only here, after the source sizing, and a missing one stops
        // the calculation with an exception.
        if (base.getCurrentFormat() == null) {
            throw new Exception("The format of the lowest node(z order 0) is missing.");
        }

        int baseW = base.getCurrentFormat().width;
        int baseH = base.getCurrentFormat().height;

        // The base's values are looked up by the index of refObjSrc, which names the same node as
        // base.
        double baseRatioW = layoutCalculator.getWidth(base, layoutCalculator.indexOf(refObjSrc), callbackObj);
        double baseRatioH = layoutCalculator.getHeight(base, layoutCalculator.indexOf(refObjSrc), callbackObj);
        Log.d("oasess", String.format(". baseRatioW: %f", baseRatioW));
        Log.d("oasess", String.format(". baseRatioH: %f", baseRatioH));

        int calcBaseW = 0;
        int calcBaseH = 0;
        boolean baseMarW = layoutCalculator.isFitWidth(base, layoutCalculator.indexOf(refObjSrc), callbackObj);
        boolean baseMarH = layoutCalculator.isFitHeight(base, layoutCalculator.indexOf(refObjSrc), callbackObj);

        Log.d("oasess", String.format(". baseMarW: %b", baseMarW));
        Log.d("oasess", String.format(". baseMarH: %b", baseMarH));

        // Same fit-width or fit-height sizing as for the source, now for the base; with neither
        // flag set, the method again returns without positioning.
        if (baseMarW) {
            calcBaseW = (int) Math.round(baseCroppedWidth * baseRatioW);
            calcBaseH = (int) Math.round(calcBaseW * ((double) baseH / baseW));
            Log.d("oasess", String.format(". calcBaseW(w): %d", calcBaseW));
            Log.d("oasess", String.format(". calcBaseH(w): %d", calcBaseH));
        } else if (baseMarH) {
            calcBaseH = (int) Math.round(baseCroppedHeight * baseRatioH);
            calcBaseW = (int) Math.round(calcBaseH * ((double) baseW / baseH));
            Log.d("oasess", String.format(". calcBaseW(h): %d", calcBaseW));
            Log.d("oasess", String.format(". calcBaseH(h): %d", calcBaseH));
        } else {
            return;
        }

        int calcX = 0;
        int calcY = 0;

        // -------------------------------------
        // Coordinates are normalized so that 0,0 is the center position
        // and each axis ranges from -1 to 1.
        // -------------------------------------
        if (baseCroppedWidth == calcBaseW || baseCroppedHeight == calcBaseH) {
            int marginRight = 0;
            int marginBottom = 0;

            double ratioW = calcBaseW / (double)baseCroppedWidth;
            double ratioH = calcBaseH / (double)baseCroppedHeight;

            int rightX = (int) Math.floor((calcBaseW + baseCroppedWidth) / 2);
            int bottomY = (int) Math.floor((calcBaseH + baseCroppedHeight) / 2);
            Log.d("oasess", String.format(". rightLimit: %d", rightX));
            Log.d("oasess", String.format(". bottomLimit: %d", bottomY));

            // marginRight holds the right margin and marginBottom the bottom margin, in pixels of
            // the scaled base.
            marginRight = (int) Math.round(calcBaseW * calcWidthMarginPercent);
            marginBottom = (int) Math.round(calcBaseH * calcHeightMarginPercent);
            Log.d("oasess", String.format(". marginR: %d", marginRight));
            Log.d("oasess", String.format(". marginB: %d", marginBottom));

            {
                // Puts the overlay center half its size inside the right and bottom margins.
                // Integer halves truncate, so an odd overlay size loses half a pixel.
                calcX = calcBaseW - Math.round(marginRight + (calcSrcW / 2));
                calcY = calcBaseH - Math.round(marginBottom + (calcSrcH / 2));
                Log.d("oasess", String.format(". calcX: %d", calcX));
                Log.d("oasess", String.format(". calcY: %d", calcY));

                //+1 ~ -1
                double fX = (calcX / (double)calcBaseW) * 2 -1.0;
                double fY = (calcY / (double)calcBaseH) * 2 -1.0; fY *= (-1);
                Log.d("oasess", String.format(". fX: %f", fX));
                Log.d("oasess", String.format(". fY: %f", fY));

                Log.d("oasess", String.format("ratioW: %f (%d / %d), ratioH: %f (%d / %d)", ratioW, calcBaseW, baseCroppedWidth, ratioH, calcBaseH, baseCroppedHeight));

                // Scaling by ratioW and ratioH maps base-relative coordinates to the sink, and
                // these are 1.0 when the base exactly fills it.
                double px = fX * ratioW;
                double py = fY * ratioH;

                layoutCalculator.setX(calcObjSrc, px, callbackObj);
                layoutCalculator.setY(calcObjSrc, py, callbackObj);

                Log.d("oasess", String.format("-- new policy: x: %f", px));
                Log.d("oasess", String.format("-- new policy: y: %f", py));
            }
        }
    }

    /**
     * Turns a -1..1 x position into the left edge of an image of imageWidth centered there within
     * cropWidth. Both halves use integer division. Example: 0.65 with a 1920 crop and a 480 image
     * gives 1.65 × 960 - 240 = 1344.
     */
    public static float calcLeftOffset(double policyX, int imageWidth, int cropWidth) {
        // policyX ranges from -1 to +1
        double fX = policyX;
        return (float) ((fX + 1) * (cropWidth / 2)) - (imageWidth / 2);
    }

    /**
     * Vertical counterpart of calcLeftOffset with the axis flipped back to pixels growing
     * downward. Example: -0.65 with a 1080 crop and a 270 image gives 1.65 × 540 - 135 = 756.
     */
    public static float calcTopOffset(double policyY, int imageHeight, int cropHeight) {
        // policyY ranges from -1 to +1
        double fY = policyY * (-1); //Direction alignment
        return (float) ((fY + 1) * (cropHeight / 2)) - (imageHeight / 2);
    }

    /**
     * Shows a non-cancelable dialog whose only way out is the OK button. The size is shown in MiB
     * with two decimals in the default locale, e.g. 5,242,880 bytes as "5.00MB".
     */
    public static void showFileSizeDialog(Context context, long fileSize) {
        LinearLayout v = (LinearLayout) View.inflate(context, R.layout.file_size, null);
        TextView tvCurrentFileSize = (TextView) v.findViewById(R.id.textViewCurrentFileSize);
        tvCurrentFileSize.setText(String.format("%.2fMB", (double) fileSize / 1024 / 1024));

        new AlertDialog.Builder(context).setView(v).setPositiveButton(context.getString(R.string.ok), null).setCancelable(false).show();
    }

    /**
     * Builds the entry "uri:authority:packageName", moves it to the end of the caller's list
     * (removing its first equal copy), and rewrites every entry to preferences under
     * RECENT_<TYPE>_LIST_<index>. The caller's list is modified in place.
     */
    public static void addRecentItem(Context context, ArrayList<String> recentList, String uri, String authority, String packageName, boolean videoType, boolean audioType) {
        StringBuilder recent = new StringBuilder();
        recent.append(String.format("%s:%s:%s", uri, authority, packageName));

        for (int i = 0; i < recentList.size(); i++) {
            if (recentList.get(i).equals(recent.toString())) {
                recentList.remove(i);
                break;
            }
        }

        // Appending after removal keeps the list free of this entry's duplicates and puts the
        // newest entry last.
        recentList.add(recent.toString());

        // Writing indexes 0..size-1 keeps the keys contiguous, which getRecentItems needs in order
        // to read them all. The list never shrinks here, so no stale higher index is left behind.
        for (int i = 0; i < recentList.size(); i++) {
            // videoType wins over audioType, and with neither flag set the type is IMAGE. The
            // result is the same on every pass of the loop.
            String type = "VIDEO";
            if (videoType) {
            } else {
                if (audioType) {
                    type = "AUDIO";
                } else {
                    type = "IMAGE";
                }
            }
            putStringPref(context, String.format("RECENT_%s_LIST_%d", type, i), recentList.get(i));
        }
    }

    /**
     * Reads RECENT_<TYPE>_LIST_0, _1 and so on, stopping at the first index whose stored value
     * equals "". Entries come back oldest first, in the order addRecentItem wrote them.
     */
    public static ArrayList<String> getRecentItems(Context context, boolean videoType, boolean audioType) {
        ArrayList<String> recentList = new ArrayList<String>();

        int i = 0;
        while (true) {
            // Same type choice as addRecentItem, so both methods must pass the same flags to
            // address the same list.
            String type = "VIDEO";
            if (videoType) {
            } else {
                if (audioType) {
                    type = "AUDIO";
                } else {
                    type = "IMAGE";
                }
            }
            String history = getStringPref(context, String.format("RECENT_%s_LIST_%d", type, i));
            if (history.equals("")) {
                break;
            }
            recentList.add(history);
            i++;
        }

        return recentList;
    }

    /**
     * Builds a fresh AppFlags for every read; no instance is kept between calls.
     */
    private static String getStringPref(Context context, String key) {
        AppFlags appSettings = new AppFlags(context);
        return appSettings.getStringPref(key);
    }

    private static void putStringPref(Context context, String key, String value) {
        AppFlags appSettings = new AppFlags(context);
        appSettings.putStringPref(key, value);
    }

    /**
     * True only when all three types 0, 1 and 2 are enabled. Each type counts as enabled when its
     * preference has never been written.
     */
    public static boolean isAllAdvertisingCodeEnabled(Context context) {
        boolean isUseAdvertisingCode_type0 = AppUtils.isAdvertisingCodeEnabledForType(context, 0);
        boolean isUseAdvertisingCode_type1 = AppUtils.isAdvertisingCodeEnabledForType(context, 1);
        boolean isUseAdvertisingCode_type2 = AppUtils.isAdvertisingCodeEnabledForType(context, 2);

        DebugLog.debug(DebugLog.currentMethodName(),
                "isUseAdvertisingCode_type0:%s, isUseAdvertisingCode_type1:%s, isUseAdvertisingCode_type2:%s",
                isUseAdvertisingCode_type0, isUseAdvertisingCode_type1, isUseAdvertisingCode_type2);

        return (isUseAdvertisingCode_type0 && isUseAdvertisingCode_type1 && isUseAdvertisingCode_type2);
    }

    private static boolean isAdvertisingCodeEnabledForType(Context context, int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The key embeds the numeric type, and the default of true applies when nothing has been
        // stored.
        boolean isUseAdvertisingCode = pref.getBoolean(String.format("use_advertising_code_type:%d", type), true);

        DebugLog.debug(DebugLog.currentMethodName(), "type:%s, isUseAdvertisingCode:%s", type, isUseAdvertisingCode);

        return isUseAdvertisingCode;
    }

    /**
     * Stores the flag for one type, then re-reads all three types so the static AppSettings2 flags
     * include the new value. Example: with type 0 disabled and types 1 and 2 enabled,
     * firstAdsFlag, hasProLicense and isPaid become true, while adsRemoved, isPro and
     * secondAdsFlag become false.
     */
    public static void setAdvertisingCodeEnabledForType(Context context, int type, boolean value) {
        DebugLog.debug(DebugLog.currentMethodName(), "value:%s", value);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean(String.format("use_advertising_code_type:%d", type), value);
        // commit writes synchronously, so the reads below and any later reads see the new value.
        prefEditor.commit();

        // The ads and Pro checks read these flags: each follows the stored state of its type.
        boolean personalKey = !isAdvertisingCodeEnabledForType(context, 0);
        boolean businessKey = !isAdvertisingCodeEnabledForType(context, 1);
        AppSettings2.adsRemoved = AppSettings2.isPro = !isAdvertisingCodeEnabledForType(context, 2);
        AppSettings2.firstAdsFlag = AppSettings2.hasProLicense = personalKey;
        // the subscription also offers the high quality, which Settings gates on isAdsFlagSet
        AppSettings2.secondAdsFlag = businessKey || AppSettings2.adsRemoved;
        AppSettings2.isPaid = personalKey || businessKey;
    }

    /**
     * Copies a classpath resource to a filesystem path in 1024-byte chunks, replacing any existing
     * file. A missing resource throws FileNotFoundException before the destination is opened, so
     * no file is created in that case.
     */
    public static void copyResourceToFile(String src, String dst) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream is = AppUtils.class.getResourceAsStream(src);
        DebugLog.debug(DebugLog.currentMethodName(), "inputStream:%s, src:%s, dst:%s", is, src, dst);

        if (is == null) {
            throw new FileNotFoundException("File " + src + " was not found inside App");
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(dst);
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } finally {
            // Both streams are closed on success and when the copy throws.
            if (os != null) os.close();
            is.close();
        }
    }

    /**
     * Checks for the classpath resource by opening it and immediately closing it. A failed close
     * is printed but still reports true.
     */
    public static boolean resourceExists(String src) {
        InputStream is = AppUtils.class.getResourceAsStream(src);
        DebugLog.debug(DebugLog.currentMethodName(), "src:%s", src);
        DebugLog.debug(DebugLog.currentMethodName(), "is:%s", is);

        boolean ret = true;

        if (is == null) {
            ret = false;
        } else {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns the platform navigation_bar_height in pixels when a navigation bar is judged
     * present, else 0. getIdentifier returns 0 for a missing resource, which the id > 0 checks
     * rely on.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = 0;
        boolean showsNavigationBar = false;
        boolean hasBackKey = false;
        boolean hasHomeKey = false;

        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // When the platform exposes config_showNavigationBar, its value alone decides.
        if (id > 0) {
            showsNavigationBar = resources.getBoolean(id);
        } else {
            // Without the system setting, a missing hardware back or home key means a navigation bar
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            showsNavigationBar = !hasBackKey || !hasHomeKey;
        }

        if (showsNavigationBar) {
            id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                result = resources.getDimensionPixelSize(id);
            }
        }

        return result;
    }

    /**
     * Uses the same detection as getNavigationBarHeight without looking up the height.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        boolean showsNavigationBar = false;
        boolean hasBackKey = false;
        boolean hasHomeKey = false;

        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            showsNavigationBar = resources.getBoolean(id);
        } else {
            // Without the system setting, a missing hardware back or home key means a navigation bar
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            showsNavigationBar = !hasBackKey || !hasHomeKey;
        }

        return showsNavigationBar;
    }

    /**
     * Reads the raw resource one byte at a time and decodes it with the platform default charset.
     * An IOException returns "", because value is assigned only after the whole read finishes.
     */
    public static String readRawResourceAsString(Context context, int resId) {
        String value = "";

        try {
            InputStream inputStream = context.getResources().openRawResource(resId);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                byteArrayOutputStream.write(ch);
            }
            value = byteArrayOutputStream.toString();
            inputStream.close();
        } catch (IOException e) {
        }

        return value;
    }

    public static int compareVersions(String versionA, String versionB) {
        String[] splitA = versionA.replace(".", ",").split(",");
        String[] splitB = versionB.replace(".", ",").split(",");

        try {
            String strA = String.format("%d.%04d.%04d.%s", Integer.parseInt(splitA[0]), Integer.parseInt(splitA[1]), Integer.parseInt(splitA[2]), splitA[3]);
            String strB = String.format("%d.%04d.%04d.%s", Integer.parseInt(splitB[0]), Integer.parseInt(splitB[1]), Integer.parseInt(splitB[2]), splitB[3]);

            // Only the sign is meaningful; the magnitude is String.compareTo's character
            // difference.
            return strA.compareTo(strB);
        } catch (Exception e) {
            // Fewer than four parts or a non-numeric part in the first three makes the versions
            // compare as equal.
            return 0;
        }
    }

    public static String readXmlVersion(String fileName, boolean fromResource) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        DebugLog.debug(DebugLog.currentMethodName(), "file:%s", fileName);

        String version = "0.0.0.0";

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputStream is = null;
            if (fromResource) {
                is = AppUtils.class.getResourceAsStream(fileName);
            } else {
                is = new FileInputStream(fileName);
            }

            Document document;
            try {
                document = db.parse(is);
            } finally {
                // The stream is closed even when parsing throws, and the outer catch then supplies
                // the default.
                is.close();
            }

            Element documentElement = document.getDocumentElement();
            Node versionNode = documentElement.getElementsByTagName("version").item(0);

            NodeList versionChilds = versionNode.getChildNodes();
            Node versionChild = versionChilds.item(0);
            // Only the first child node is read, so a version split across several text or comment
            // nodes is cut short.
            version = versionChild.getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.traceEnd(DebugLog.currentMethodName());
        return version;
    }

    /**
     * Copies with a single channel transferTo and replaces any existing output file. Failures are
     * printed and not thrown, so callers cannot tell success from failure.
     */
    public static void copyFile(String inFile, String outFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            File input = new File(inFile);
            inputStream = new FileInputStream(input);
            outputStream = new FileOutputStream(outFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one channel or stream does not skip
            // the others.
            try {
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
            }

            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
            } catch (IOException e) {
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100. createNewFile returns false for an existing file
     * and the stream then truncates it. Failures are only printed.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String fileName) {
        File file = new File(fileName);

        OutputStream outStream = null;

        try {
            file.createNewFile();

            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the bitmap so it covers the destination size, then crops the centered excess. Aspect
     * here is height over width. Example: 1920x1080 into 500x500 scales by 500/1080 to 888x500,
     * then crops from x=194 to 500x500.
     */
    public static Bitmap cropToAspect(Bitmap sourceBitmap, double destinationWidth, double destinationHeight) {
        double xScale = 0, yScale = 0;
        double sourceWidth = sourceBitmap.getWidth();
        double sourceHeight = sourceBitmap.getHeight();

        double sourceAspectRatio = sourceHeight / sourceWidth;
        double destinationAspectRatio = destinationHeight / destinationWidth;

        double startX = 0, startY = 0;
        // A source with a smaller height-to-width ratio is relatively wider, so it is fitted to
        // the height and cropped on the sides. Equal ratios take the other branch with startY = 0.
        if (sourceAspectRatio < destinationAspectRatio) {
            //Crop the sides to fit
            yScale = destinationHeight / sourceHeight;
            xScale = yScale;
            double scaledSourceWidth = xScale * sourceWidth;
            startX = (scaledSourceWidth - destinationWidth) / 2;
        } else {
            //Crop top and bottom to fit
            xScale = destinationWidth / sourceWidth;
            yScale = xScale;
            double scaledSourceHeight = yScale * sourceHeight;
            startY = (scaledSourceHeight - destinationHeight) / 2;
        }

        Bitmap resultBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceWidth * xScale), (int) (sourceHeight * yScale), true);
        // Truncating startX and the scaled size to int can leave the crop a pixel off center.
        resultBitmap = Bitmap.createBitmap(resultBitmap, (int) startX, (int) startY, (int) destinationWidth, (int) destinationHeight);

        return resultBitmap;
    }

    /**
     * Builds a new download manager for each call, with three threads and log output under the tag
     * "TAG". It then enqueues one request with a 3 s connect timeout, 1 s read timeout, high
     * priority and one retry. Exceptions thrown while building or enqueuing are only printed, and
     * the caller's callback gets nothing from this method.
     */
    public static void enqueueDownload(Context context, String downloadUrl, String outputPath, DownloadCallback callback) {
        try {
            HttpClientConfig config = new HttpClientConfig.Builder().build();
            DownloadManager downloadManager = new DownloadManager.Builder().context(context).httpClient(HttpClientFactory.create(config)).threadCount(3).logger(new DownloadLogger() {
                @Override
                public void log(String str) {
                    Log.d("TAG", str);
                }
            }).build();
            DownloadRequest request = new DownloadRequest.Builder().url(downloadUrl).callback(callback).connectTimeout(3L, TimeUnit.SECONDS).readTimeout(1L, TimeUnit.SECONDS).priority(DownloadPriority.HIGH).retryCount(1).outputPath(outputPath).build();
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the decimal text without rounding and never pads. Example: 3.14159 with 2 gives "3.14"
     * (substring end 1 + 2 + 1 = 4), while 2.5 with 2 stays "2.5".
     */
    public static String truncateDecimal(double x, int numberofDecimals) {
        String returnVal;
        String floatAsString = Double.toString(x);

        int indexOfDecimal = floatAsString.indexOf('.');
        if ((indexOfDecimal > 0) && ((indexOfDecimal + numberofDecimals + 1) < floatAsString.length())) {
            returnVal = floatAsString.substring(0, indexOfDecimal + numberofDecimals + 1);
        } else {
            returnVal = floatAsString;
        }

        return returnVal;
    }

    /**
     * Pads each field to at least two digits. Example: 3725 gives 1 h, 2 min, 5 s, so "01:02:05".
     * Hours of 100 or more print in full, e.g. 360000 gives "100:00:00".
     */
    public static String formatSecondsHms(long seconds) {
        long hours = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= (hours * 3600);
        }

        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= (minutes * 60);
        }

        String strHours = hours < 10 ? String.format("0%d", hours) : String.format("%d", hours);
        String strMinutes = minutes < 10 ? String.format("0%d", minutes) : String.format("%d", minutes);
        String strSeconds = seconds < 10 ? String.format("0%d", seconds) : String.format("%d", seconds);

        return String.format("%s:%s:%s", strHours, strMinutes, strSeconds);
    }

    /**
     * Tests for a readable regular file by opening it for reading. A directory, a missing file or
     * an unreadable file fails to open and returns false. A failure when closing the stream still
     * returns true.
     */
    public static boolean fileExists(String filePath) {
        boolean isFileExist = true;

        try {
            FileInputStream is = new FileInputStream(filePath);
            DebugLog.debug(DebugLog.currentMethodName(), "src:%s", filePath);
            DebugLog.debug(DebugLog.currentMethodName(), "is:%s", is);

            try {
                is.close();
            } catch(Exception e) {
                e.printStackTrace();

                isFileExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            isFileExist = false;
        }

        DebugLog.debug(DebugLog.currentMethodName(), "isFileExist:%s", isFileExist);
        return isFileExist;
    }

    /**
     * Checks for a file with this fixed name directly under the external storage root, using
     * fileExists.
     */
    public static boolean hasLocateInEeaDebugFile() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        String pathName = String.format("%s/LocateInEEA.Debug", Environment.getExternalStorageDirectory());
        boolean isFileExist = fileExists(pathName);
        DebugLog.debug(DebugLog.currentMethodName(), "pathName:%s, isFileExist:%s", pathName, isFileExist);
        DebugLog.traceEnd(DebugLog.currentMethodName());
        return isFileExist;
    }
}
