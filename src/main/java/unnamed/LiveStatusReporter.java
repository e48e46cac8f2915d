/*
 * Reports a live broadcast to a server through a free-text log line, an insert that registers the
 * broadcast, and three kinds of update posted to one shared update endpoint. Each public send
 * method builds a UTF-8 URL-encoded form with a private builder and passes it, along with the base
 * class's client, headers and response handler, to executeRequest, whose result goes to
 * addRequest. The three update methods first reduce a list of view-count samples to a truncated
 * integer average. Every send except sendLog stores a kind code in requestKind, and the overridden
 * callbacks switch on that code.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LiveStatusReporter extends BaseApiClient {
    /**
     * Sent as the Version field in the insert form and in every update form.
     */
    private final String version = "1.0.2";

    /**
     * sendLog posts here with only a file name and a text field.
     */
    private final String logUrl = "https://www.streamapp.example/live/log.php";
    private final String liveInsertUrl = "https://www.streamapp.example/live/s_live_insert.php";
    /**
     * All three update methods post here; they differ only in the form fields they send and the
     * requestKind they set.
     */
    private final String liveUpdateUrl = "https://www.streamapp.example/live/s_live_update.php";
    private final String facebookEnabledUrl = "https://www.streamapp.example/live/isEnabled-facebook.php";

    private Listener listener;
    /**
     * Codes are 0 for insert, 1 for privacy update, 2 for views update and 3 for full update.
     * sendLog leaves the field as it is, so callbacks for a log request see the code stored by the
     * previous send.
     */
    private int requestKind;

    public interface Listener {
        void onResult(boolean result);
    }

    public LiveStatusReporter(Context context) {
        super(context);
    }

    /**
     * Puts serverName in the Filename field and the text in Logtext, with one space prepended, so
     * "start" is sent as " start".
     */
    public void sendLog(String serverName, String data) {
        String versionText = "App Ver: " + AppUtils.getAppVersionName(appContext);
        data = " " + data;

        addRequest(executeRequest(getClient(), logUrl, getHeaders(),
                buildLogEntity(serverName, data),
                createResponseHandler()));
    }

    /**
     * Registers a broadcast with requestKind 0. Besides the caller's arguments, it attaches the
     * language, purchase tier, device label and USB camera name read from app state.
     */
    public void sendLiveInsert(String id, String serverName, String resolution, String privacy, String userName, String title, String videoUrl, String broadcastThumbnail, int category) {
        requestKind = 0;

        String language = AppUtils.getLanguage(appContext);
        // Tier code is 1 if isPaid is set, else 2 if isPro is set, else 0; with both flags set the
        // result is 1.
        int purchaseType = AppSettings2.isPaid ? 1 : AppSettings2.isPro ? 2 : 0;
        String modelName = Build.MODEL + " (OS: " + Build.VERSION.RELEASE + ")";
        String usbCamName = DisplayUtils.usbCameraName;

        addRequest(executeRequest(getClient(), liveInsertUrl, getHeaders(),
                buildInsertEntity(id, serverName, resolution, privacy, userName, title, videoUrl, broadcastThumbnail, category, modelName, usbCamName, purchaseType, language),
                createResponseHandler()));
    }

    /**
     * Sends only the id, peak views, average views and duration, and sets requestKind 2.
     */
    public void sendLiveUpdateViews(String id, long peakViews, ArrayList<Long> samples, String duration) {
        requestKind = 2;

        long avgViews = 0;

        // A null list is treated like an empty one, so the average stays 0.
        if (samples != null) {
            long sum = 0;
            for (int i = 0; i < samples.size(); i++) {
                // Each element is unboxed here, so a null element in the list throws a
                // NullPointerException.
                sum += samples.get(i);
            }
            // This guard prevents division by zero on an empty list. Integer division truncates:
            // samples 3, 4 and 6 sum to 13, and 13 / 3 gives 4.
            if (samples.size() != 0) {
                avgViews = sum / samples.size();
            }
        }

        addRequest(executeRequest(getClient(), liveUpdateUrl, getHeaders(),
                buildViewsEntity(id, peakViews, avgViews, duration),
                createResponseHandler()));
    }

    /**
     * Also sends privacy and thumbnail, and sets requestKind 1. It averages the samples the same
     * way as sendLiveUpdateViews, including 0 for a null or empty list.
     */
    public void sendLiveUpdatePrivacy(String id, String privacy, String thumbnail, long peakViews, ArrayList<Long> samples, String duration) {
        requestKind = 1;

        long avgViews = 0;

        if (samples != null) {
            long sum = 0;
            for (int i = 0; i < samples.size(); i++) {
                sum += samples.get(i);
            }
            if (samples.size() != 0) {
                avgViews = sum / samples.size();
            }
        }

        addRequest(executeRequest(getClient(), liveUpdateUrl, getHeaders(),
                buildUpdateEntity(id, privacy, thumbnail, peakViews, avgViews, duration),
                createResponseHandler()));
    }

    /**
     * Sends the widest update: privacy, thumbnail and video URL along with the view statistics. It
     * sets requestKind 3.
     */
    public void sendLiveUpdateFull(String id, String privacy, String thumbnail, String videoUrl, long peakViews, ArrayList<Long> samples, String duration) {
        requestKind = 3;

        long avgViews = 0;

        if (samples != null) {
            long sum = 0;
            for (int i = 0; i < samples.size(); i++) {
                sum += samples.get(i);
            }
            if (samples.size() != 0) {
                avgViews = sum / samples.size();
            }
        }

        addRequest(executeRequest(getClient(), liveUpdateUrl, getHeaders(),
                buildFullUpdateEntity(id, privacy, thumbnail, videoUrl, peakViews, avgViews, duration),
                createResponseHandler()));
    }

    /**
     * Builds a two-field form with no Version field. It returns null only if UTF-8 encoding were
     * unsupported, which the Java platform rules out.
     */
    private HttpEntity buildLogEntity(String name, String data) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();

        array.add(new BasicNameValuePair("Filename", name));
        array.add(new BasicNameValuePair("Logtext", data));

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Writes the fields in a fixed order starting with Version. Category and PurchaseType become
     * decimal strings, and all other arguments go in unchanged.
     */
    private HttpEntity buildInsertEntity(String id, String server, String resolution, String privacy, String userName, String title, String videoUrl, String broadcastThumbnail, int category, String modelName, String usbCamName, int purchaseType, String language) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();

        array.add(new BasicNameValuePair("Version", version));
        array.add(new BasicNameValuePair("Id", id));
        array.add(new BasicNameValuePair("ServerName", server));
        array.add(new BasicNameValuePair("Resolution", resolution));
        array.add(new BasicNameValuePair("Privacy", privacy));
        array.add(new BasicNameValuePair("UserName", userName));
        array.add(new BasicNameValuePair("Title", title));
        array.add(new BasicNameValuePair("VideoUrl", videoUrl));
        array.add(new BasicNameValuePair("Thumbnail", broadcastThumbnail));
        array.add(new BasicNameValuePair("Category", String.valueOf(category)));//int to String
        array.add(new BasicNameValuePair("DeviceModelName", modelName));
        array.add(new BasicNameValuePair("UsbCamModelName", usbCamName));
        array.add(new BasicNameValuePair("PurchaseType", String.valueOf(purchaseType)));//int to String
        array.add(new BasicNameValuePair("Language", language));

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * The duration is sent under the Status key, as in the other two update forms.
     */
    private HttpEntity buildViewsEntity(String id, long peakViews, long avgViews, String duration) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();

        array.add(new BasicNameValuePair("Version", version));
        array.add(new BasicNameValuePair("Id", id));
        array.add(new BasicNameValuePair("Live_top_views", String.valueOf(peakViews)));
        array.add(new BasicNameValuePair("Live_avg_views", String.valueOf(avgViews)));
        array.add(new BasicNameValuePair("Status", duration));

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Same form as the views update, with Privacy and Thumbnail added after Id.
     */
    private HttpEntity buildUpdateEntity(String id, String privacy, String thumbnail, long peakViews, long avgViews, String duration) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();

        array.add(new BasicNameValuePair("Version", version));
        array.add(new BasicNameValuePair("Id", id));
        array.add(new BasicNameValuePair("Privacy", privacy));
        array.add(new BasicNameValuePair("Thumbnail", thumbnail));
        array.add(new BasicNameValuePair("Live_top_views", String.valueOf(peakViews)));
        array.add(new BasicNameValuePair("Live_avg_views", String.valueOf(avgViews)));
        array.add(new BasicNameValuePair("Status", duration));

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Same form as the privacy update, with VideoUrl added after Thumbnail.
     */
    private HttpEntity buildFullUpdateEntity(String id, String privacy, String thumbnail, String videoUrl, long peakViews, long avgViews, String duration) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();

        array.add(new BasicNameValuePair("Version", version));
        array.add(new BasicNameValuePair("Id", id));
        array.add(new BasicNameValuePair("Privacy", privacy));
        array.add(new BasicNameValuePair("Thumbnail", thumbnail));
        array.add(new BasicNameValuePair("VideoUrl", videoUrl));
        array.add(new BasicNameValuePair("Live_top_views", String.valueOf(peakViews)));
        array.add(new BasicNameValuePair("Live_avg_views", String.valueOf(avgViews)));
        array.add(new BasicNameValuePair("Status", duration));

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Logs the response text at debug level, then switches on requestKind across the four send
     * kinds.
     */
    @Override
    protected void onSuccess(String response) {
        Log.d("bmw", "http task onSuccessed: " + response);

        switch (requestKind) {
            case 0: {

            }
            break;

            case 1: {

            }
            break;

            case 2: {

            }
            break;

            case 3: {

            }
            break;
        }
    }

    /**
     * Logs the failure text at debug level, then switches on requestKind as onSuccess does.
     */
    @Override
    protected void onFailure(String response) {
        Log.d("bmw", "http task onFailureed: " + response);

        switch (requestKind) {
            case 0: {

            }
            break;

            case 1: {

            }
            break;

            case 2: {

            }
            break;

            case 3: {

            }
            break;
        }
    }

    /**
     * Switches on requestKind like the other two callbacks but logs nothing.
     */
    @Override
    protected void onEmpty() {
        switch (requestKind) {
            case 0: {

            }
            break;

            case 1: {

            }
            break;

            case 2: {

            }
            break;

            case 3: {

            }
            break;
        }
    }
}
