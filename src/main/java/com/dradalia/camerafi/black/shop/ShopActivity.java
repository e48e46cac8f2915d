/*
 * Runs the purchase screen. Monthly and annual entries start billing through ShopItemState, the
 * bulk entry opens a web page, and the serial-key entry opens PurchaseDialog after a GET_ACCOUNTS
 * permission check. Billing results arrive in purchaseListener, which verifies and acknowledges
 * the purchase, sets the static subscription flags and the watermark, and calls the advertising
 * switch with the negated subscription flag. onActivityResult first lets BillingManager handle a
 * result; on success with a subscription flag set, it opens ItemInfoActivity and finishes with an
 * isPurchase extra, and a confirmed serial key takes the same exit through onPurchaseConfirmed.
 * The permission request, its result callback and the return from app settings form a loop guarded
 * by permissionPending.
 */
package com.dradalia.camerafi.black.shop;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradalia.camerafi.CameraLog;
import com.dradalia.camerafi.black.BaseActivity;
import com.dradalia.camerafi.black.R;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.AfterEffectItemData;
import unnamed.AppFlags;
import unnamed.AppSettings2;
import unnamed.AppUtils;
import unnamed.SerialKeyUtils;
import unnamed.BillingManager;
import unnamed.BillingResult;
import unnamed.DebugLog;
import unnamed.PurchaseDialog;
import unnamed.Purchase;
import unnamed.ShopItemState;

/**
 * Listens to PurchaseDialog; the dialog receives this activity as both of its constructor
 * arguments.
 */
public class ShopActivity extends BaseActivity implements
        PurchaseDialog.PurchaseListener {
    /**
     * Created at the end of onCreate and used to set watermark level 2 after each successful
     * subscription or serial-key purchase.
     */
    private AppFlags pageController;

    private LinearLayout monthlyLayout;
    private TextView monthlyDetailText;
    private TextView monthlyPriceText;

    private LinearLayout annuallyLayout;
    private TextView annuallyDetailText;
    private TextView annuallyPriceText;

    private LinearLayout bulkLayout;
    private TextView bulkDetailText;
    private TextView bulkPriceText;

    private TextView serialKeyText;

    /**
     * Static and set in onCreate; purchaseListener and the dialogs use it as their context.
     */
    public static ShopActivity instance;
    // Business package
    private LinearLayout functionLayout;
    private RelativeLayout serialInputLayout;

    private LinearLayout businessInfoLayout;
    private LinearLayout businessInputLayout;
    private TextView businessSerialKeyText;

    private TextView businessTitleText;
    private TextView businessDetailText;
    private TextView businessMoreInfoText;
    private LinearLayout businessItemLayout;
    private TextView businessTypeText;
    private TextView businessEmailText;
    private TextView businessExpiryText;

    //SUBSCRIPTION
    BillingManager billingManager = BillingManager.getInstance();
    /**
     * Supplies the per-SKU price strings and starts the purchase flow for the subscription
     * entries.
     */
    ShopItemState subscriptionState = new ShopItemState();

    /**
     * Static list that this class only reads, in logEffectItems.
     */
    public static ArrayList<AfterEffectItemData> effectItems = new ArrayList<>();

    public static ArrayList<ImageView> lockedImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede the findViewById calls, which look views up in this layout.
        setContentView(R.layout.activity_shop);

        keepScreenOn();

        // actionbar layout
        setupActionBar(getString(R.string.purchase_package_title));

        // Assigned before the billing listener is registered, because purchaseListener uses
        // instance as the context for its messages.
        instance = this;

        monthlyLayout = (LinearLayout) findViewById(R.id.lLayout_subs_monthly);
        monthlyLayout.setOnClickListener(clickListener);
        monthlyDetailText = (TextView) this.findViewById(R.id.tView_subs_monthly_detail);
        monthlyPriceText = (TextView) findViewById(R.id.tView_purchase_subs_monthly);
        monthlyPriceText.setOnClickListener(clickListener);

        annuallyLayout = (LinearLayout) findViewById(R.id.lLayout_subs_annually);
        annuallyLayout.setOnClickListener(clickListener);
        annuallyDetailText = (TextView) this.findViewById(R.id.tView_subs_annually_detail);
        annuallyPriceText = (TextView) findViewById(R.id.tView_purchase_subs_annually);
        annuallyPriceText.setOnClickListener(clickListener);

        bulkLayout = (LinearLayout) findViewById(R.id.lLayout_purchase_bulk_serialkey);
        bulkLayout.setOnClickListener(clickListener);
        bulkDetailText = (TextView) this.findViewById(R.id.tView_bulk_serialkey_detail);
        bulkPriceText = (TextView) findViewById(R.id.tView_purchase_bulk_serialkey);
        bulkPriceText.setOnClickListener(clickListener);

        functionLayout = (LinearLayout) findViewById(R.id.lLayout_businesspackage_function);
        serialInputLayout = (RelativeLayout) findViewById(R.id.rLayout_businesspackage_serialinput_layout);

        serialKeyText = (TextView) findViewById(R.id.tView_input_serialkey);
        serialKeyText.setOnClickListener(clickListener);

        // The business function and serial-input areas start hidden on this screen.
        functionLayout.setVisibility(View.GONE);
        serialInputLayout.setVisibility(View.GONE);

        // The label joins the period string and the price with ' | ', for example the monthly
        // string, ' | ' and the returned price. The else branch shows the period string alone.
        String price = subscriptionState.getPrice("subs_allinone_monthly_dashcam9");
        DebugLog.debug(DebugLog.currentMethodName(), "price:%s", price);
        if (price != ""){
            String temp = getString(R.string.monthly) + " | " + subscriptionState.getPrice("subs_allinone_monthly_dashcam9");
            monthlyDetailText.setText(temp);
        }else{
            //default
            monthlyDetailText.setText(getString(R.string.monthly));
        }

        // The annual entry follows the same rule, using the annual SKU.
        price = subscriptionState.getPrice("subs_allinone_annually_dashcam9");
        DebugLog.debug(DebugLog.currentMethodName(), "price:%s", price);
        if (price != ""){
            String temp = getString(R.string.annually) + " | " + subscriptionState.getPrice("subs_allinone_annually_dashcam9");
            annuallyDetailText.setText(temp);
        }else{
            //default
            annuallyDetailText.setText(getString(R.string.annually));
        }

        // From here on, billing completions are delivered to purchaseListener.
        billingManager.registerListener(purchaseListener);

        // Built last, after the views and the billing listener are set up.
        pageController = new AppFlags(this);

    }

    /**
     * Handles a finished billing flow. The purchase must pass the failure check and the
     * verification check before any flag changes; it is then acknowledged and mapped to a
     * subscription flag by SKU.
     */
    BillingManager.PurchaseListener purchaseListener = new BillingManager.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            DebugLog.traceStart(DebugLog.currentMethodName());

            // Returns at once when the manager's listener field is null, so a callback that
            // arrives after the listener is cleared changes nothing.
            if (billingManager.listener == null) {
                return;
            }

            // Failure and verification errors are shown with instance as context and return before
            // any flag or setting is touched.
            if (result.isFailure()) {
                billingManager.showError(instance, "Error purchasing: " + result);
                return;
            }
            if (!billingManager.verifyPurchase(purchase)) {
                billingManager.showError(instance, "Error purchasing. Authenticity verification failed.");
                return;
            }

            CameraLog.info(CameraLog.getMethodName(), "Purchase successful.");

            if (purchase != null) {
                // Acknowledges the purchase before the state below is updated.
                purchase.acknowledge();
            }

            // Only these two SKUs change state. Any other SKU leaves the flags and
            // AppSettings2.hasProSubscription untouched.
            if (purchase.getSku().equals("subs_allinone_annually_dashcam9")) {
                // bought the annual subscription
                CameraLog.info(CameraLog.getMethodName(), "It purchased to annually subscription. Congratulating user.");
                // The annual SKU sets its flag, copies it into AppSettings2.hasProSubscription and
                // sets watermark level 2.
                billingManager.showMessage(instance, getResources().getString(R.string.complete_subs_annually));
                ShopItemState.annuallyActive[0] = true;
                AppSettings2.hasProSubscription = ShopItemState.annuallyActive[0];
                pageController.setWatermark(2);
            } else if (purchase.getSku().equals("subs_allinone_monthly_dashcam9")) {
                // bought the monthly subscription
                CameraLog.info(CameraLog.getMethodName(), "It purchased to monthly subscription. Congratulating user.");
                // The monthly SKU does the same with the monthly flag.
                billingManager.showMessage(instance, getResources().getString(R.string.complete_subs_monthly));
                ShopItemState.monthlyActive[0] = true;
                AppSettings2.hasProSubscription = ShopItemState.monthlyActive[0];
                pageController.setWatermark(2);
            }

            // Uses whatever AppSettings2.hasProSubscription holds at this point. With an unmatched
            // SKU that is the value from before this purchase.
            AppUtils.setAdvertisingCodeEnabledForType(ShopActivity.instance, 2, !AppSettings2.hasProSubscription);

            DebugLog.traceEnd(DebugLog.currentMethodName());
        }
    };

    /**
     * Set by requestAccountPermission and cleared only in onRequestPermissionsResult for request
     * code 1. While it is true, requestAccountPermission returns true at once without asking
     * again.
     */
    private boolean permissionPending = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handleActivityResult returns true when the result belonged to billing, and that choice
        // selects which branch below runs.
        DebugLog.traceStart(DebugLog.currentMethodName());
        // Pass on the activity result to the helper for handling
        if (!billingManager.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
            // REQUEST_CODE_9000 is the code openAppSettings uses, so returning from the settings
            // screen checks the permission again and opens the license dialog if it is granted.
            if (requestCode == AppFlags.REQUEST_CODE_9000) {
                boolean requestAccount = requestAccountPermission();
                if (requestAccount) {
                    new PurchaseDialog(instance, instance).showLicenseInfo();
                }
            }
        } else {
            // A billing result leaves this screen only when it is RESULT_OK and purchaseListener
            // has already set a subscription flag.
            if (resultCode == Activity.RESULT_OK) {
                if (ShopItemState.annuallyActive[0] || ShopItemState.monthlyActive[0]) {
                    ShopActivity.this.startActivity(new Intent(ShopActivity.this, ItemInfoActivity.class));
                    logEffectItems();
                    // Reuses the launching intent with isPurchase set to true, so the caller can
                    // tell that a purchase happened.
                    Intent i = getIntent();
                    i.putExtra("isPurchase", true);
                    setResult(RESULT_OK, i);
                    ShopActivity.this.finish();
                }
            }
        }

        // Checked whether or not billing handled the result. On RESULT_OK the account name extra
        // is read from data, so data must not be null.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                new PurchaseDialog(instance, instance).showLicenseForAccount(accountName);
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    /**
     * Opens any string as a VIEW intent; Uri.parse does not validate it.
     */
    void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Each layout and its price text share a case, so tapping either one does the same thing.
     */
    private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.lLayout_purchase_bulk_serialkey:
                case R.id.tView_purchase_bulk_serialkey: {
                    String url = getResources().getString(R.string.bulk_serailkey_shoppage_url);
                    openUrl(url);
                    // Finishes after opening the bulk serial-key page.
                    ShopActivity.this.finish();
                }
                break;
                case R.id.lLayout_subs_annually:
                case R.id.tView_purchase_subs_annually: {
                    // Only starts the flow; the outcome comes back through purchaseListener and
                    // onActivityResult.
                    subscriptionState.purchase(instance, ShopItemState.annuallyProductId);
                }
                break;
                case R.id.lLayout_subs_monthly:
                case R.id.tView_purchase_subs_monthly: {
                    subscriptionState.purchase(instance, ShopItemState.monthlyProductId);
                }
                break;
                case R.id.tView_input_serialkey: {
                    // Opens the dialog when the permission is already granted or a request is
                    // already pending. Otherwise the dialog opens later from
                    // onRequestPermissionsResult.
                    boolean requestAccount = requestAccountPermission();
                    if (requestAccount) {
                        PurchaseDialog dialog = new PurchaseDialog(instance, instance);
                        dialog.showLicenseInfo();
                    }
                }
                break;
                case R.id.tView_input_serialkey_business: {
                    // This view gets the listener only inside refreshBusinessPackage.
                    PurchaseDialog dialog = new PurchaseDialog(instance, instance);
                    dialog.showLicenseStatus();
                }
                break;

            }
        }

    };

    /**
     * The serial-key flag is set before ItemInfoActivity starts, because that screen's onCreate
     * reads it to choose the serial-key layout.
     */
    @Override
    public void onPurchaseConfirmed() {
        ShopItemState.serialKeyActive[0] = true;
        pageController.setWatermark(2);
        ShopActivity.this.startActivity(new Intent(ShopActivity.this, ItemInfoActivity.class));
        logEffectItems();
        Intent i = getIntent();
        i.putExtra("isPurchase", true);
        setResult(RESULT_OK, i);
        ShopActivity.this.finish();
    }

    @Override
    public void onPurchaseCancelled() {

        // Redraws the business section after the dialog closes without a purchase.
        refreshBusinessPackage();
    }

    /**
     * Looks up the business views again on each call. When the package is active the input layout
     * becomes INVISIBLE, keeping its space, and the info layout is shown. Otherwise the input is
     * shown and the info layout is GONE.
     */
    void refreshBusinessPackage() {
        businessInputLayout = (LinearLayout) findViewById(R.id.lLayout_package_business_input);
        businessSerialKeyText = (TextView) findViewById(R.id.tView_input_serialkey_business);
        businessSerialKeyText.setOnClickListener(clickListener);

        businessInfoLayout = (LinearLayout) findViewById(R.id.lLayout_package_business_info);
        businessTitleText = (TextView) findViewById(R.id.tView_iteminfo_business_title);

        businessItemLayout = (LinearLayout) findViewById(R.id.lLayout_iteminfo_business);
        businessItemLayout.setOnClickListener(clickListener);

        businessDetailText = (TextView) this.findViewById(R.id.tView_iteminfo_business_detail);
        businessMoreInfoText = (TextView) findViewById(R.id.tView_iteminfo_business_moreinfo);
        businessMoreInfoText.setOnClickListener(clickListener);

        businessTypeText = (TextView) this.findViewById(R.id.tView_subs_business_type);

        businessEmailText = (TextView) this.findViewById(R.id.tView_serialkey_business_email);
        businessExpiryText = (TextView) this.findViewById(R.id.tView_serialkey_business_expirydate);

        if (ShopItemState.isBusinessPackageActive() == true) {
            businessInputLayout.setVisibility(View.INVISIBLE);
            businessInfoLayout.setVisibility(View.VISIBLE);
            // Set item info view
            String titleTxtRid = getResources().getString(R.string.iteminfo_state_title_subs);
            businessTitleText.setText((titleTxtRid));
            String detailTxtRid = getResources().getString(R.string.iteminfo_state_detail_subs);
            businessDetailText.setText(detailTxtRid);

            String titleTxtRid_serialkey = getResources().getString(R.string.iteminfo_state_title_serialkey_business);
            businessTitleText.setText((titleTxtRid_serialkey));
            String detailTxtRid_serialkey = getResources().getString(R.string.iteminfo_state_detail_serialkey);
            businessDetailText.setText(detailTxtRid_serialkey);

            // loadBusinessAuthState fills category with the email and url with the expiry shown
            // below.
            ApiResult apiResult = new ApiResult();
            //set serialkey data
            SerialKeyUtils.loadBusinessAuthState(this, apiResult);

            String Temp = getResources().getString(R.string.email) + ": ";
            Temp += apiResult.category;
            businessEmailText.setText(Temp);

            // display undefinitely if expiry date is 0000-00-00.
            if (apiResult.url.equalsIgnoreCase("0000-00-00")) {
                // The sentinel expiry is replaced by the indefinitely string; any other url is
                // appended unchanged.
                Temp = getResources().getString(R.string.expirydate) + ": ";
                String strUndefinitely = getResources().getString(R.string.indefinitely);
                Temp += strUndefinitely;
            } else {
                Temp = getResources().getString(R.string.expirydate) + ": ";
                Temp += apiResult.url;
            }
            businessExpiryText.setText(Temp);
            // The business info view swaps its more-info and type lines for the email and expiry
            // lines.
            businessDetailText.setGravity(Gravity.CENTER_VERTICAL);
            businessMoreInfoText.setVisibility(View.GONE);
            businessTypeText.setVisibility(View.GONE);
            businessEmailText.setVisibility(View.VISIBLE);
            businessExpiryText.setVisibility(View.VISIBLE);
        } else {
            businessInputLayout.setVisibility(View.VISIBLE);
            businessInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Debug output only: it logs each effect item with its image view, then logs the first effect
     * item once for each locked image. No state changes.
     */
    private void logEffectItems() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        AfterEffectItemData afterEffectItemData;
        ImageView imageViewLocked;
        for (int i = 0; i < effectItems.size(); i++) {
            afterEffectItemData = effectItems.get(i);
            imageViewLocked = afterEffectItemData.imageView;
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s, afterEffectItemData.imageViewLocked:%s", afterEffectItemData, afterEffectItemData.imageView);
        }

        for (int i = 0; i < lockedImages.size(); i++) {
            imageViewLocked = lockedImages.get(i);
            afterEffectItemData = effectItems.get(0);
            DebugLog.debug(DebugLog.currentMethodName(), "afterEffectItemData:%s, afterEffectItemData.imageViewLocked:%s", afterEffectItemData, afterEffectItemData.imageView);
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        DebugLog.traceStart(DebugLog.currentMethodName());
        // Request code 1 is the code passed to requestPermissions in requestAccountPermission.
        switch (requestCode) {
            case 1: {
                // Cleared first so the next call to requestAccountPermission checks the permission
                // again.
                permissionPending = false;
                for (int i = 0; i < grantResults.length; i++) {
                    DebugLog.debug(DebugLog.currentMethodName(), "permissions[i]:%s, grantResults[i]:%d", permissions[i], grantResults[i]);
                    // Any single denial sends the user to app settings and skips the dialog. With
                    // an empty grantResults the loop does not run and the dialog opens.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        openAppSettings();
                        return;
                    }
                }
                new PurchaseDialog(instance, instance).showLicenseInfo();
            }
        }
        DebugLog.traceEnd(DebugLog.currentMethodName());
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so that the return from settings reaches onActivityResult with
        // REQUEST_CODE_9000.
        startActivityForResult(intent, AppFlags.REQUEST_CODE_9000);
    }

    /**
     * Returns true only when GET_ACCOUNTS is already granted or a request is pending. When nothing
     * needs requesting, permissionPending is left true, so later calls return true at the first
     * check.
     */
    private synchronized boolean requestAccountPermission() {
        DebugLog.traceStart(DebugLog.currentMethodName());
        if (permissionPending == true) {
            DebugLog.traceEnd(DebugLog.currentMethodName());
            return true;
        }
        permissionPending = true;

        boolean permissionAllowed = true;

        ArrayList<String> arrayList = new ArrayList<>();

        // The loop collects every permission that is not yet granted; the array has a single
        // entry.
        final String[] PERMISSIONS = {android.Manifest.permission.GET_ACCOUNTS};
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                arrayList.add(PERMISSIONS[i]);
            }
        }

        DebugLog.debug(DebugLog.currentMethodName(), "arrayListPermission.size():%d", arrayList.size());
        // Asks for the missing permissions with request code 1; the answer arrives in
        // onRequestPermissionsResult.
        if (arrayList.size() > 0)
            ActivityCompat.requestPermissions(this, arrayList.toArray(new String[arrayList.size()]), 1);
        // allowed only when nothing had to be requested
        if (arrayList.size() != 0) permissionAllowed = false;

        return permissionAllowed;
    }
}
