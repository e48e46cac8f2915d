/*
 * Client for a remote serial-key service. start stores the mode, key, email, optional dialog and
 * listener, then posts the key and email as a form to the auth endpoint; the two fetch methods
 * each post a single field to their own endpoints. Each request method sets requestType before
 * sending, and onSuccess branches on that value, so it reflects whichever request was issued last.
 * An auth reply of success or fail updates stored preferences, the static authorized flags in
 * AppSettings2 and the mode's advertising setting. Whether a dialog was passed decides between
 * shown results and silent handling.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.CameraLog;
import com.dradalia.camerafi.black.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialKeyAuthTask extends BaseApiClient {

    /**
     * Mode codes passed to start. MODE_BUSINESS selects the _business preference keys and
     * advertising type 1; any other value, including the initial 0, takes the default path.
     */
    public static final int MODE_DEFAULT = 1000;
    public static final int MODE_BUSINESS = 1001;

    private final String AUTH_URL = "http://www.licensing.example/serialkey/serialkey-auth.php";
    private final String FETCH_KEY_URL = "http://www.licensing.example/serialkey/fetch-serialkey.php";
    private final String FETCH_INFO_URL = "http://www.licensing.example/serialkey/fetch-serialkey-info.php";

    public int mode = 0;

    private String serialKey;
    private String email;

    private int requestType;
    /**
     * A non-null dialog means results are shown: errors appear in an alert and the dialog is
     * dismissed on success. A null dialog means a silent check.
     */
    protected AlertDialog dialog;
    protected Boolean cancelable;
    PurchaseDialog.PurchaseListener listener;

    public SerialKeyAuthTask(Context context) {
        super(context);
    }


    /**
     * Stores the inputs and sends the auth request at once; this overload leaves any listener from
     * an earlier start in place.
     */
    public void start(int mode, String sKey, String mail, AlertDialog dial, Boolean cancel) {
        this.mode = mode;
        this.serialKey = sKey;
        this.email = mail;
        this.dialog = dial;
        this.cancelable = cancel;

        getHeaderConfig();
    }

    public void start(int mode, String sKey, String mail, AlertDialog dial, Boolean cancel, PurchaseDialog.PurchaseListener purchaseListener) {
        this.mode = mode;
        this.serialKey = sKey;
        this.email = mail;
        this.dialog = dial;
        this.cancelable = cancel;
        this.listener = purchaseListener;

        getHeaderConfig();
    }

    // Sends the serial key authentication request
    private void getHeaderConfig() {
        // Set before sending so that onSuccess parses the reply as an auth result.
        requestType = 0;
        addRequest(executeRequest(getClient(), AUTH_URL, getHeaders(), parseHeaders(), createResponseHandler()));
    }

    public void fetchSerialKey(String mail) {
        requestType = 1;
        addRequest(executeRequest(getClient(), FETCH_KEY_URL, getHeaders(), buildFetchParams(mail), createResponseHandler()));
    }

    public void fetchSerialKeyInfo(String skey) {
        requestType = 2;
        addRequest(executeRequest(getClient(), FETCH_INFO_URL, getHeaders(), buildInfoParams(skey), createResponseHandler()));
    }

    /**
     * Builds the auth form body from the serialKey and email fields, so start must have set them
     * first. Java always supports UTF-8, so the null return on the encoding exception is not
     * reached in practice.
     */
    private HttpEntity parseHeaders() {
        HttpEntity httpEntity = null;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("SERIALKEY", serialKey));
        parameters.add(new BasicNameValuePair("EMAIL", email));

        try {
            httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpEntity;
    }

    private HttpEntity buildFetchParams(String mail) {
        HttpEntity httpEntity = null;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("EMAIL", mail));

        try {
            httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpEntity;
    }

    private HttpEntity buildInfoParams(String skey) {
        HttpEntity httpEntity = null;

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("SERIALKEY", skey));

        try {
            httpEntity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpEntity;
    }

    /**
     * Writes the key, email, authorized flag and expiry to default shared preferences under
     * mode-specific names that SerialKeyUtils reads back. commit writes synchronously before
     * returning.
     */
    private void saveAuthState(Boolean authorized, String expiryDate) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        if (this.mode == MODE_BUSINESS) {
            editor.putString("serialkey_business", this.serialKey);
            editor.putString("email_business", this.email);
            editor.putBoolean("isKeyAuth_business", authorized.booleanValue());
            editor.putString("expiryDate_business", expiryDate);
        } else {
            editor.putString("serialkey", this.serialKey);
            editor.putString("email", this.email);
            editor.putBoolean("isKeyAuth", authorized.booleanValue());
            editor.putString("expiryDate", expiryDate);
        }
        editor.commit();
    }

    @Override
    protected void onEmpty() {
        // Only a check with a dialog reports the no-connection message; a silent check ignores it.
        if (dialog != null) {
            showMessage(appContext.getString(R.string.internet_not_available));
        }
    }

    @Override
    protected void onSuccess(String response) {

        if (response != null) {
            String resultCode = null;
            String expiryDate = null;
            String resultMsg = null;
            String enabledFunc = null;

            if (requestType == 0) {
                try {
                    // Fields are read in order, so a JSON error stops at the first missing key.
                    // For example, if expiryDate is absent, resultMsg and resultCode are already
                    // set, and the success or fail path still runs with expiryDate and enabledFunc
                    // null. Unparseable JSON leaves resultMsg null, and nothing further happens.
                    JSONObject json = new JSONObject(response);
                    resultMsg = json.getString("resultMsg");
                    resultCode = json.getString("resultCode");
                    expiryDate = json.getString("expiryDate");
                    enabledFunc = json.getString("enabledFunc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultMsg != null) {
                    if (resultMsg.equals("success")) {
                        saveAuthState(true, expiryDate);
                        onAuthSuccess(enabledFunc);
                    } else if (resultMsg.equals("fail")) {
                        // Only a silent check overwrites the stored state with a failure; a failed
                        // attempt with a dialog leaves a previously saved key untouched.
                        if (dialog == null) {
                            saveAuthState(false, expiryDate);
                        }
                        showResultError(resultCode);
                    }
                }
            } else if (requestType == 1) {
                // Replies to the two fetch requests are logged only and change no state.
                Log.d("bmw", "getSerialkey task response: " + response);
            } else if (requestType == 2) {
                Log.d("bmw", "getSerialkey task response: " + response);
            }
        }
    }

    @Override
    protected void onFailure(String response) {
        Log.d("bmw", "onFailureed response: " + response);
    }

    /**
     * With a dialog, result codes 10, 11 and 13 map to string resources and the message is shown,
     * so an unknown code shows an empty message. Without a dialog, it clears the mode's authorized
     * flag and re-enables that mode's advertising type.
     */
    protected void showResultError(String resultCode) {
        String msg = "";
        if (dialog != null) {
            CameraLog.log(CameraLog.getMethodName(), "resultCode : %s", resultCode);
            if (resultCode.equals("10")) {
                msg = appContext.getString(R.string.try_again_enter_coupon_email);
            } else if (resultCode.equals("11")) {
                msg = appContext.getString(R.string.coupon_code_already_use);
            } else if (resultCode.equals("12")) {
                // an empty message is shown for this code
            } else if (resultCode.equals("13")) {
                msg = appContext.getString(R.string.license_has_expired);
            }
            showMessage(msg);
        } else {
            if (mode == MODE_BUSINESS) {
                AppSettings2.businessAuthorized = false;
                AppUtils.setAdvertisingCodeEnabledForType(appContext, 1, true);
            } else {
                AppSettings2.defaultAuthorized = false;
                AppUtils.setAdvertisingCodeEnabledForType(appContext, 0, true);
            }
        }
    }

    /**
     * Sets the mode's authorized flag and disables its advertising type before touching the
     * dialog. Because the flags were just set to true, the listener checks depend only on mode:
     * business calls onPurchaseCancelled, default calls onPurchaseConfirmed, and mode 0 calls
     * neither.
     */
    protected void onAuthSuccess(String enabledFunc) {
        if (mode == MODE_BUSINESS) {
            AppSettings2.businessAuthorized = true;
            AppUtils.setAdvertisingCodeEnabledForType(appContext, 1, false);
        } else {
            AppSettings2.defaultAuthorized = true;
            AppUtils.setAdvertisingCodeEnabledForType(appContext, 0, false);
        }
        if (dialog != null) {
            dialog.dismiss();
            if (listener != null) {
                if (mode == MODE_BUSINESS && AppSettings2.businessAuthorized) {
                    listener.onPurchaseCancelled();
                }
                if (mode == MODE_DEFAULT && AppSettings2.defaultAuthorized) {
                    listener.onPurchaseConfirmed();
                }
            }
        }
    }


    private void showMessage(String msg) {
        // Shows a one-button alert; the OK button has no handler, so pressing it only closes the
        // alert.
        new AlertDialog.Builder(appContext)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
