/*
 * Posts a record of a chosen effect to one server endpoint as a UTF-8 URL-encoded form, either on
 * its own or together with statistics from a live broadcast. Each public send method reads the
 * language, purchase tier, device model and USB camera name from shared app state. It builds the
 * form through a private entity builder and passes it to executeRequest along with the base
 * class's client, headers and response handler, then queues the result with addRequest. The
 * requestKind field records which send method ran last, and the overridden callbacks branch on it
 * when a response, failure or empty result arrives.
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

public class EffectUploader extends BaseApiClient {
    private final String version = "1.0.2";

    /**
     * Both send methods post to this one endpoint; the two request shapes differ only in the form
     * fields they carry.
     */
    private final String effectInsertUrl = "https://www.streamapp.example/live/live_effect_insert.php";

    /**
     * Set to 0 by sendEffect and 1 by sendEffectWithBroadcast. There is one field per instance, so
     * it holds the kind of the most recent send, and that is the value the callbacks read when a
     * response comes back.
     */
    private int requestKind;

    public EffectUploader(Context context) {
        super(context);
    }

    /**
     * Sends only the common effect fields, with is_on_air written as "false". The string arguments
     * reach the form unchanged.
     */
    public void sendEffect(String effectName, String server, String userName, String resolution, String privacy, int category) {
        requestKind = 0;

        String language = AppUtils.getLanguage(appContext);
        // Tier code is 1 when isPaid is set, otherwise 2 when isPro is set, otherwise 0. Because
        // isPaid is tested first, a user with both flags set gets 1.
        int purchaseType = AppSettings2.isPaid ? 1 : AppSettings2.isPro ? 2 : 0;
        // Joins the model and the OS release; a model "X1" on release "13" gives "X1 (OS: 13)".
        String modelName = Build.MODEL + " (OS: " + Build.VERSION.RELEASE + ")";
        String usbCamName = DisplayUtils.usbCameraName;

        // The form body is built before the request is executed, and whatever the builder returns
        // is passed as the body.
        addRequest(executeRequest(getClient(), effectInsertUrl, getHeaders(),
                buildEffectEntity(effectName, server, userName, resolution, privacy, category, language, modelName, usbCamName, purchaseType),
                createResponseHandler()));
    }

    /**
     * Sends the same common fields as sendEffect plus the broadcast id, URL, thumbnail, view
     * counts and duration. Setting requestKind to 1 lets the callbacks tell this request apart
     * from a plain effect.
     */
    public void sendEffectWithBroadcast(String effectName, String server, String userName, String resolution, String privacy, int category, String broadcastId, String broadcastUrl, String broadcastThumbnail, long peakViews, long avgViews, long views, String duration) {
        requestKind = 1;

        String language = AppUtils.getLanguage(appContext);
        int purchaseType = AppSettings2.isPaid ? 1 : AppSettings2.isPro ? 2 : 0;
        String modelName = Build.MODEL + " (OS: " + Build.VERSION.RELEASE + ")";
        String usbCamName = DisplayUtils.usbCameraName;

        addRequest(executeRequest(getClient(), effectInsertUrl, getHeaders(),
                buildEffectWithBroadcastEntity(effectName, server, userName, resolution, privacy, category, language, modelName, usbCamName, purchaseType, broadcastId, broadcastUrl, broadcastThumbnail, peakViews, avgViews, views, duration),
                createResponseHandler()));
    }

    /**
     * Collects the common fields in a fixed order and encodes them as UTF-8 form data. Every Java
     * platform must support UTF-8, so the catch branch does not run in practice; if it did, the
     * method would return null.
     */
    private HttpEntity buildEffectEntity(String effectName, String server, String userName, String resolution, String privacy, int category, String language, String modelName, String usbCamName, int purchaseType) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();
        addEffectFields(array, effectName, server, userName, resolution, privacy, category, language, modelName, usbCamName, purchaseType);

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Puts the common fields first and the broadcast fields after them, in that order in the
     * encoded body.
     */
    private HttpEntity buildEffectWithBroadcastEntity(String effectName, String server, String userName, String resolution, String privacy, int category, String language, String modelName, String usbCamName, int purchaseType, String broadcastId, String broadcastUrl, String broadcastThumbnail, long peakViews, long avgViews, long views, String duration) {
        UrlEncodedFormEntity entity = null;

        ArrayList<BasicNameValuePair> array = new ArrayList<>();
        addEffectFields(array, effectName, server, userName, resolution, privacy, category, language, modelName, usbCamName, purchaseType);
        addBroadcastFields(array, broadcastId, broadcastUrl, broadcastThumbnail, peakViews, avgViews, views, duration);

        try {
            entity = new UrlEncodedFormEntity(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * The two int arguments are written as decimal text, so category 3 and purchaseType 2 become
     * "3" and "2". In this group is_on_air is always the string "false".
     */
    private void addEffectFields(ArrayList<BasicNameValuePair> array, String effectName, String server, String userName, String resolution, String privacy, int category, String language, String modelName, String usbCamName, int purchaseType) {
        array.add(new BasicNameValuePair("effect_name", effectName));
        array.add(new BasicNameValuePair("server_name", server));
        array.add(new BasicNameValuePair("user_name", userName));
        array.add(new BasicNameValuePair("resolution", resolution));
        array.add(new BasicNameValuePair("privacy", privacy));
        array.add(new BasicNameValuePair("category", String.valueOf(category)));
        array.add(new BasicNameValuePair("language", language));
        array.add(new BasicNameValuePair("device_model_name", modelName));
        array.add(new BasicNameValuePair("usbcam_model_name", usbCamName));
        array.add(new BasicNameValuePair("purchase_type", String.valueOf(purchaseType)));
        array.add(new BasicNameValuePair("is_on_air", String.valueOf(false)));
    }

    /**
     * The long counts become decimal text, so a peakViews of 120 is sent as "120". The duration
     * string goes in exactly as the caller supplied it.
     */
    private void addBroadcastFields(ArrayList<BasicNameValuePair> array, String broadcastId, String broadcastUrl, String broadcastThumbnail, long peakViews, long avgViews, long views, String duration) {
        array.add(new BasicNameValuePair("is_on_air", String.valueOf(true)));
        array.add(new BasicNameValuePair("broadcast_id", broadcastId));
        array.add(new BasicNameValuePair("broadcast_url", broadcastUrl));
        array.add(new BasicNameValuePair("broadcast_thumbnail", broadcastThumbnail));
        array.add(new BasicNameValuePair("live_top_views", String.valueOf(peakViews)));
        array.add(new BasicNameValuePair("live_avg_views", String.valueOf(avgViews)));
        array.add(new BasicNameValuePair("live_views", String.valueOf(views)));
        array.add(new BasicNameValuePair("boradcast_time", duration));
    }

    /**
     * Receives the response text, logs it at debug level, then branches on requestKind, which is
     * the kind of the most recent send.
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
        }
    }

    /**
     * Logs the failure text at debug level, then branches on requestKind the same way onSuccess
     * does.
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
        }
    }

    /**
     * Branches on requestKind like the other two callbacks but logs nothing.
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
        }
    }
}
