/*
 * Drives the shop screens the way a user reaches them: launch MainActivity, click the menu into
 * Settings, click Purchase, then build whichever activity that click started. Which screen
 * Purchase opens depends on state. With nothing owned it is ShopActivity; once a subscription or
 * serial key is active it is ItemInfoActivity. Billing and licence answers arrive as alert
 * dialogs, read through message(). Serial-key checks go over HTTP to an optional local server.
 * Purchases change static fields and stored flags, so tearDown puts them back after every test.
 */
package com.dradalia.camerafi.black.shop;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalia.camerafi.black.MainActivity;
import com.dradalia.camerafi.black.R;
import com.dradalia.camerafi.black.SettingActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.SerialKeyAuthHandler;
import unnamed.EngineTestSupport;
import unnamed.AfterEffectViewManager;
import unnamed.AppFlags;
import unnamed.AppSettings2;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.BillingManager;
import unnamed.Purchase;
import unnamed.ShopItemState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop, reached as the app reaches it: main screen menu, Settings, Purchase. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private Application app;
    /**
     * Set by purchaseEntry; the purchase test reads this screen's banner after its intro has
     * finished.
     */
    private MainActivity main;
    /**
     * Set by purchaseEntry, so a test can inspect the Settings screen the flow passed through.
     */
    private SettingActivity settings;
    /**
     * Started only by the serial-key tests and null otherwise, which is why tearDown checks it
     * before stopping.
     */
    private HttpServer licenceServer;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        EngineTestSupport.prepareDevice();
        // enterSerialKey's account picker is given this permission and a single account to return.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("driver@example.com", "com.google"));
    }

    @After
    public void tearDown() throws Exception {
        if (licenceServer != null) licenceServer.stop(0);
        new AfterEffectViewManager(app).clearAll();
        // the billing stand-in forgets the purchase a test made
        java.lang.reflect.Field billing = BillingManager.class.getDeclaredField("instance");
        billing.setAccessible(true);
        billing.set(null, null);
        // Purchases and serial-key activation set these static flags. They are reset here so no
        // test sees another test's purchase.
        ShopItemState.annuallyActive[0] = false;
        ShopItemState.serialKeyActive[0] = false;
        AppSettings2.hasProSubscription = false;
        // A completed purchase turns advertising off. Re-enabling type 2 makes
        // isAllAdvertisingCodeEnabled true again for the next test.
        AppUtils.setAdvertisingCodeEnabledForType(app, 2, true);
    }

    /** Main screen menu button, then Settings' Purchase entry; returns what that entry starts. */
    private Intent purchaseEntry() {
        // A fresh MainActivity on every call, so a second call rereads whatever purchase state is
        // stored.
        main = EngineTestSupport.launchMain();
        Intent started;
        // getNextStartedActivity hands out started intents oldest first. The loop clicks the menu
        // and takes intents until one targets SettingActivity, which skips anything the main
        // screen started on its own.
        do {
            main.findViewById(R.id.imageViewMenuLayout).performClick();
            started = shadowOf(main).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(SettingActivity.class.getName()));
        // setup() runs Settings through create, start and resume, so its views and click listeners
        // exist before Purchase is clicked.
        settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        settings.findViewById(R.id.textViewPurchase).performClick();
        // Returned without checking the target, because the target changes with owned state.
        return shadowOf(settings).getNextStartedActivity();
    }

    private ShopActivity openShop() {
        Intent intent = purchaseEntry();
        assertEquals(ShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper first lets a dialog posted from a billing or network callback be
     * shown. Only then does getLatestAlertDialog return it instead of an older one.
     */
    private String message() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void startLicenceServer() throws Exception {
        // Binds port 80 on loopback, where the shop's serial-key request lands in these tests.
        // When nothing is bound there, the same flow ends in the no-connection message.
        licenceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        licenceServer.createContext(SerialKeyAuthHandler.PATH, new SerialKeyAuthHandler());
        licenceServer.start();
    }

    /** Serial-key row, account picker, the 9 characters, Authenticate; the answer's message. */
    private String enterSerialKey(ShopActivity shop) throws Exception {
        shop.findViewById(R.id.tView_input_serialkey).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(shop).getNextStartedActivityForResult();
        // receiveResult replays the picker's answer under that request code, naming the account
        // registered in device().
        assertEquals(1000, picker.requestCode);
        shadowOf(shop).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
        // Choosing the account opens the key dialog; filling its field and pressing Authenticate
        // starts the check.
        AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) keyDialog.findViewById(R.id.editTextSerialkey)).setText("abc123def");
        keyDialog.findViewById(R.id.buttonAuthenticate).performClick();
        // The check answers off the main thread and posts a new dialog. The loop therefore idles
        // the looper until a dialog other than keyDialog appears, giving up after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowAlertDialog.getLatestAlertDialog() == keyDialog && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return message();
    }

    @Test
    public void purchaseEntryOpensTheShopWithItsRows() {
        ShopActivity shop = openShop();
        assertEquals(app.getString(R.string.monthly), text(shop, R.id.tView_subs_monthly_detail));
        assertEquals(app.getString(R.string.annually), text(shop, R.id.tView_subs_annually_detail));
        assertTrue(shop.findViewById(R.id.lLayout_purchase_bulk_serialkey).isShown());
        assertTrue(shop.findViewById(R.id.tView_input_serialkey).isShown());

        // The bulk row opens an intent whose data is the shop-page URL string resource.
        shop.findViewById(R.id.tView_purchase_bulk_serialkey).performClick();
        assertEquals(app.getString(R.string.bulk_serailkey_shoppage_url), shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void buyingASubscriptionFailsAndOwnsNothing() {
        ShopActivity shop = openShop();
        // No purchase was registered with BillingManager, so buying the annual plan reports an
        // error. It must leave every owned flag and the ads untouched.
        shop.findViewById(R.id.tView_purchase_subs_annually).performClick();
        assertTrue(message().startsWith("Error purchasing: "));
        assertFalse(ShopItemState.annuallyActive[0]);
        assertFalse(AppSettings2.hasProSubscription);
        assertTrue(AppUtils.isAllAdvertisingCodeEnabled(app));
    }

    @Test
    public void aPurchaseReportedByBillingHidesTheBannersAndIsShownInItemInfo() throws Exception {
        // Cleared first so the later wait sees this launch's intro finish, not a value left by an
        // earlier run.
        AppState.appIsRun = false;
        ShopActivity shop = openShop();
        // Registering the annual product before the click makes billing report it as bought.
        BillingManager.getInstance().addPurchase(new Purchase(ShopItemState.annuallyProductId));
        shop.findViewById(R.id.tView_purchase_subs_annually).performClick();
        assertEquals(app.getString(R.string.complete_subs_annually), message());
        assertTrue(AppSettings2.hasProSubscription);
        assertFalse(AppUtils.isAllAdvertisingCodeEnabled(app));
        // Completing the purchase also stores watermark value 2 in AppFlags.
        assertEquals(2, new AppFlags(app).getWatermark());
        // the main screen's intro ends by showing its banner unless ads are off
        assertTrue(EngineTestSupport.waitFor(20000, () -> AppState.appIsRun));
        assertEquals(View.GONE, main.mainLayout.getBannerLayout().getVisibility());

        Intent intent = purchaseEntry();   // a new start reads the stored purchase
        assertEquals(View.GONE, settings.findViewById(R.id.rLayout_Banner).getVisibility());
        settings.findViewById(R.id.TextViewQuality).performClick();
        // With the subscription, the quality setting offers three choices.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // With a subscription owned, Purchase in Settings leads to item info instead of the shop.
        assertEquals(ItemInfoActivity.class.getName(), intent.getComponent().getClassName());
        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.subs_type) + ": " + app.getString(R.string.subs_annually), text(info, R.id.tView_subs_type));
    }

    @Test
    public void itemInfoShowsTheKeysEmailAndAnOpenExpiry() {
        ShopItemState.serialKeyActive[0] = true;
        // The stored expiry 0000-00-00 is expected to display as the indefinitely string, not as a
        // date.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("email", "driver@example.com")
                .putString("expiryDate", "0000-00-00").commit();
        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, purchaseEntry()).setup().get();
        assertEquals(app.getString(R.string.email) + ": driver@example.com", text(info, R.id.tView_serialkey_email));
        assertEquals(app.getString(R.string.expirydate) + ": " + app.getString(R.string.indefinitely), text(info, R.id.tView_serialkey_expirydate));
        // Only the serial key is active, so the subscription-type line stays hidden while the
        // email and expiry lines come from the stored preferences.
        assertEquals(View.GONE, info.findViewById(R.id.tView_subs_type).getVisibility());
    }

    @Test
    public void serialKeyIsRefusedByTheLicenceServer() throws Exception {
        startLicenceServer();
        ShopActivity shop = openShop();
        // A running server refuses the key. The shop shows the try-again message and sets neither
        // the serial-key flag nor defaultAuthorized.
        assertEquals(app.getString(R.string.try_again_enter_coupon_email), enterSerialKey(shop));
        assertFalse(ShopItemState.serialKeyActive[0]);
        assertFalse(AppSettings2.defaultAuthorized);
    }

    @Test
    public void serialKeyWithNoLicenceServerShowsNoConnection() throws Exception {
        // No server is bound, so the connection fails and the shop reports the internet as
        // unavailable.
        assertEquals(app.getString(R.string.internet_not_available), enterSerialKey(openShop()));
        assertFalse(ShopItemState.serialKeyActive[0]);
    }
}
