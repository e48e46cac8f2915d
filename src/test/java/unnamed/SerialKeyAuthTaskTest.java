package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.black.R;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SerialKeyAuthHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The licence server's answers, as SerialKeyAuthTask turns them into messages and flags. */
@RunWith(RobolectricTestRunner.class)
public class SerialKeyAuthTaskTest {
    /**
     * Five dash-separated groups; the formatting test expects joinKeyParts and formatSerialKey to
     * rebuild exactly this from "004", "009" and "abc123def".
     */
    private static final String KEY = "004-ABC-123-DEF-009";
    private Application app;
    private HttpServer server;
    /**
     * Filled in call order by the listener passed in authenticate; the accepted-keys test compares
     * the whole sequence.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // The account carries the same address the tests pass as the email and store under
        // "email".
        shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
    }

    @After
    public void tearDown() {
        // server is set only once serve has run. stop(0) frees port 80 at once, so the next bind
        // can succeed.
        if (server != null) server.stop(0);
        new AfterEffectViewManager(app).clearAll();
        // These flags are static and outlive the test instance, so they are cleared by hand.
        AppSettings2.defaultAuthorized = false;
        AppSettings2.businessAuthorized = false;
        AppSettings2.purchased = false;
    }

    /** The licence server on this machine (the app's URL names port 80). */
    private void serve(HttpHandler handler) throws Exception {
        // Only one server can hold the port, so a test that serves twice must stop the first
        // server before it serves again.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext(SerialKeyAuthHandler.PATH, handler);
        server.start();
    }

    private void answer(String resultMsg, String resultCode, String expiryDate) throws Exception {
        // For example, answer("fail", "11", "") serves
        // {"resultMsg":"fail","resultCode":"11","expiryDate":"","enabledFunc":""}; enabledFunc is
        // always empty.
        final byte[] body = String.format("{\"resultMsg\":\"%s\",\"resultCode\":\"%s\",\"expiryDate\":\"%s\",\"enabledFunc\":\"\"}",
                resultMsg, resultCode, expiryDate).getBytes(StandardCharsets.UTF_8);
        serve(exchange -> {
            // The request body is read in full before the reply, whose length is set exactly to
            // the body's byte count.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The wait is capped at 20 s and ends without failing, so the caller's assertions are what
        // report a timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs whatever the task has posted to the main thread, and the sleep gives its
            // network work time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Authenticates KEY in mode from an open key dialog, as PurchaseDialog does; the message shown. */
    private String authenticate(int mode) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The identity of this dialog is how the wait and the return value tell a new message
        // dialog from it.
        final AlertDialog keyDialog = new AlertDialog.Builder(activity).setMessage("key").show();
        new SerialKeyAuthTask(activity).start(mode, KEY, "driver@example.com", keyDialog, true,
                new PurchaseDialog.PurchaseListener() {
                    public void onPurchaseConfirmed() { calls.append("confirmed "); }
                    public void onPurchaseCancelled() { calls.append("cancelled "); }
                });
        // The wait ends when a different dialog has become the latest one or the key dialog has
        // been dismissed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != keyDialog || !keyDialog.isShowing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A null result means no new dialog appeared and the key dialog simply closed, which is
        // the outcome of an accepted key.
        return shown == keyDialog ? null : String.valueOf(shadowOf(shown).getMessage());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedKeyIsJoinedAndFormattedAsFiveGroups() {
        // Dashes in the typed part make no difference, but eight characters instead of nine give
        // "" instead of a key.
        assertEquals(KEY, SerialKeyUtils.formatSerialKey(SerialKeyUtils.joinKeyParts("004", "009", "abc123def")));
        assertEquals(KEY, SerialKeyUtils.formatSerialKey(SerialKeyUtils.joinKeyParts("004", "009", "abc-123-def")));
        assertEquals("", SerialKeyUtils.formatSerialKey(SerialKeyUtils.joinKeyParts("004", "009", "abc123de")));
    }

    @Test
    public void refusalCodesShowTheirMessages() throws Exception {
        answer("fail", "11", "");
        assertEquals(app.getString(R.string.coupon_code_already_use), authenticate(SerialKeyAuthTask.MODE_DEFAULT));
        // The first server still holds port 80 and has to be released before the second answer
        // binds it.
        server.stop(0);
        answer("fail", "13", "2020-01-01");
        assertEquals(app.getString(R.string.license_has_expired), authenticate(SerialKeyAuthTask.MODE_DEFAULT));
        // A refused or expired key stores no isKeyAuth entry and leaves defaultAuthorized false.
        assertFalse(prefs().contains("isKeyAuth"));
        assertFalse(AppSettings2.defaultAuthorized);
    }

    @Test
    public void acceptedKeysAuthorizeTheirPackageAndTurnTheirAdsOff() throws Exception {
        // The expiry date in the reply is stored exactly as received.
        answer("success", "", "0000-00-00");
        assertNull(authenticate(SerialKeyAuthTask.MODE_DEFAULT));
        assertTrue(AppSettings2.defaultAuthorized);
        assertTrue(prefs().getBoolean("isKeyAuth", false));
        assertEquals(KEY, prefs().getString("serialkey", ""));
        assertEquals("0000-00-00", prefs().getString("expiryDate", ""));
        // The suffix ":0" goes with MODE_DEFAULT here and ":1" with MODE_BUSINESS below. Each
        // accepted mode stores false for its own advertising flag.
        assertFalse(prefs().getBoolean("use_advertising_code_type:0", true));

        assertNull(authenticate(SerialKeyAuthTask.MODE_BUSINESS));
        assertTrue(AppSettings2.businessAuthorized);
        assertTrue(prefs().getBoolean("isKeyAuth_business", false));
        assertFalse(prefs().getBoolean("use_advertising_code_type:1", true));
        // The default-mode success called onPurchaseConfirmed and the business-mode success called
        // onPurchaseCancelled, in that order.
        assertEquals("confirmed cancelled ", calls.toString());
    }

    @Test
    public void startUpReChecksTheStoredKeyAndKeepsTheAdsOn() throws Exception {
        // Here the real handler judges the stored key, and by the waits below it refuses it.
        serve(new SerialKeyAuthHandler());
        prefs().edit().putString("serialkey", KEY).putString("email", "driver@example.com")
                .putBoolean("isKeyAuth", true).putString("expiryDate", "0000-00-00").commit();
        EngineTestSupport.startMain();
        // the stored state counts until the server answers
        assertTrue(AppSettings2.purchased);
        // The default is true, so a missing key keeps the loop waiting and only a stored false
        // ends it.
        waitUntil(() -> !prefs().getBoolean("isKeyAuth", true));
        assertFalse(prefs().getBoolean("isKeyAuth", true));
        assertFalse(AppSettings2.defaultAuthorized);
        // Once the stored key is refused, every advertising code is enabled again.
        assertTrue(AppUtils.isAllAdvertisingCodeEnabled(app));
    }
}
