/*
 * Shows what the user currently holds: an annual or monthly subscription, or a serial-key license,
 * plus a business-package section. onCreate reads the static ShopItemState flags once, checking
 * annual, then monthly, then serial key, and fills or hides the text views to match. For a serial
 * key it reads email and expiry from SerialKeyUtils into an ApiResult. A single click listener
 * sends taps on the event image and the more-info text to an external page and then closes the
 * screen. When a PurchaseDialog reports cancellation, refreshBusinessPackage re-reads the business
 * license and switches between the input and info layouts.
 */
package com.dradalia.camerafi.black.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.BaseActivity;
import com.dradalia.camerafi.black.R;

import unnamed.ApiResult;
import unnamed.SerialKeyUtils;
import unnamed.BillingManager;
import unnamed.PurchaseDialog;
import unnamed.ShopItemState;

/**
 * The activity is passed as both constructor arguments of PurchaseDialog in the click listener, so
 * the dialog's confirm and cancel callbacks arrive here.
 */
public class ItemInfoActivity extends BaseActivity implements
        PurchaseDialog.PurchaseListener {
    private TextView titleText;
    private TextView detailText;
    private TextView moreInfoText;
    private TextView subsTypeText;
    private ImageView eventImage;

    private TextView emailText;
    private TextView expiryDateText;

    private LinearLayout itemInfoLayout;

    /**
     * Set in onCreate and read by the click listener to build PurchaseDialog; nothing in this
     * class clears it, so it keeps pointing at the most recently created screen.
     */
    public static ItemInfoActivity instance;

    // Business package
    private LinearLayout functionLayout;
    private RelativeLayout serialInputLayout;

    /**
     * The business-package views are looked up in refreshBusinessPackage, not in onCreate, so
     * these fields stay null until that method has run at least once.
     */
    private LinearLayout businessInfoLayout;
    private LinearLayout businessInputLayout;
    private TextView businessSerialKeyText;

    private TextView businessTitleText;
    private TextView businessDetailText;
    private TextView businessMoreInfoText;
    private TextView businessSubsTypeText;
    private LinearLayout businessItemLayout;

    private TextView businessEmailText;
    private TextView businessExpiryText;
    private ImageView guideImage;

    WebView webView;

    //SUBSCRIPTION
    BillingManager billingManager = BillingManager.getInstance();
    ShopItemState subscriptionState = new ShopItemState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, otherwise the lookups find no views.
        setContentView(R.layout.activity_iteminfo);

        keepScreenOn();

        // actionbar layout
        setupActionBar(getString(R.string.purchase_info_title));


        // Assigned before any listener is attached, so a click handler never sees a stale or null
        // instance from this screen.
        instance = this;
        titleText = (TextView) this.findViewById(R.id.tView_iteminfo_title);

        itemInfoLayout = (LinearLayout) findViewById(R.id.lLayout_iteminfo);
        itemInfoLayout.setOnClickListener(clickListener);

        detailText = (TextView) this.findViewById(R.id.tView_iteminfo_detail);
        moreInfoText = (TextView) this.findViewById(R.id.tView_iteminfo_moreinfo);
        moreInfoText.setOnClickListener(clickListener);

        subsTypeText = (TextView) this.findViewById(R.id.tView_subs_type);

        emailText = (TextView) this.findViewById(R.id.tView_serialkey_email);
        expiryDateText = (TextView) this.findViewById(R.id.tView_serialkey_expirydate);

        eventImage = (ImageView) findViewById(R.id.iView_Event);
        eventImage.setOnClickListener(clickListener);

        // The subscription wording is the default; the serial-key branch below overwrites title
        // and detail, and email and expiry start hidden.
        String titleTxtRid = getResources().getString(R.string.iteminfo_state_title_subs);
        titleText.setText(titleTxtRid);
        String detailTxtRid = getResources().getString(R.string.iteminfo_state_detail_subs);
        detailText.setText(detailTxtRid);
        moreInfoText.setVisibility(View.VISIBLE);
        subsTypeText.setVisibility(View.VISIBLE);
        emailText.setVisibility(View.GONE);
        expiryDateText.setVisibility(View.GONE);

        // update subscription subs type
        if (ShopItemState.annuallyActive[0] == true) {
            // Annual takes precedence because it is tested first: if both the annual and monthly
            // flags are true, the label is the subs_type string, ': ', then the annual string.
            String Temp = getResources().getString(R.string.subs_type) + ": ";
            String strAnnually = getResources().getString(R.string.subs_annually);
            Temp += strAnnually;
            subsTypeText.setText(Temp);
        } else if (ShopItemState.monthlyActive[0] == true) {
            // Reached only when the annual flag is false.
            String Temp = getResources().getString(R.string.subs_type) + ": ";
            String strMonthly = getResources().getString(R.string.subs_monthly);
            Temp += strMonthly;
            subsTypeText.setText(Temp);
        } else if(ShopItemState.serialKeyActive[0] == true)
        {
            // Reached only when neither subscription flag is set; this branch replaces the texts
            // and swaps which lines are visible.
            String titleTxtRid_serialkey = getResources().getString(R.string.iteminfo_state_title_serialkey);
            titleText.setText((titleTxtRid_serialkey));
            String detailTxtRid_serialkey = getResources().getString(R.string.iteminfo_state_detail_serialkey);
            detailText.setText(detailTxtRid_serialkey);

            // loadAuthState fills this fresh ApiResult in place; its description field is shown as
            // the email and its link field as the expiry.
            ApiResult apiResult = new ApiResult();
            //set serialkey data
            SerialKeyUtils.loadAuthState(this, apiResult);

            String Temp = getResources().getString(R.string.email)+ ": ";
            Temp += apiResult.description;
            emailText.setText(Temp);

            // display undefinitely if expiry date is 0000-00-00.
            if(apiResult.link.equalsIgnoreCase("0000-00-00")){
                // The sentinel date is compared ignoring case and replaced by the indefinitely
                // string.
                Temp = getResources().getString(R.string.expirydate)+ ": ";
                String strUndefinitely = getResources().getString(R.string.indefinitely);
                Temp += strUndefinitely;
            }else{
                Temp = getResources().getString(R.string.expirydate)+ ": ";
                Temp += apiResult.link;
            }
            // Both branches start with the expirydate string and ': '; any link other than the
            // sentinel is appended unchanged.
            expiryDateText.setText(Temp);

            // With the more-info and type lines removed, the detail text is centred vertically in
            // the space left.
            detailText.setGravity(Gravity.CENTER_VERTICAL);
            moreInfoText.setVisibility(View.GONE);
            subsTypeText.setVisibility(View.GONE);
            emailText.setVisibility(View.VISIBLE);
            expiryDateText.setVisibility(View.VISIBLE);
        }

        // The business function and serial-input areas are always hidden on this screen, whatever
        // the license state.
        functionLayout = (LinearLayout) findViewById(R.id.lLayout_businesspackage_function);
        serialInputLayout = (RelativeLayout) findViewById(R.id.rLayout_businesspackage_serialinput_layout);

        guideImage = (ImageView)findViewById(R.id.iView_guide_of_businesspackage_and_banner);

        functionLayout.setVisibility(View.GONE);
        serialInputLayout.setVisibility(View.GONE);
        guideImage.setVisibility(View.GONE);
    }

    /**
     * Builds a market: URI from this app's own package name; ACTION_VIEW hands it to whichever
     * installed app handles that scheme.
     */
    private void openMarketPage(){
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goMarket);
    }

    /**
     * Uri.parse does not validate, so the string is passed on as given.
     */
    private void openUrl(String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Shared by several views and dispatched on view id, so each view must be registered with
     * setOnClickListener to reach its case.
     */
    private final android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iView_Event: {
                    // Redirect to shop page.
                    String url = getResources().getString(R.string.camerafistore_febon168_url);
                    // Finishes after launching the page, so pressing back does not return to this
                    // screen.
                    openUrl(url);
                    ItemInfoActivity.this.finish();
                }
                break;
                case R.id.lLayout_iteminfo: {

                }
                case R.id.tView_iteminfo_moreinfo: {
                    // Opens the store page for this app and then closes this screen.
                    openMarketPage();
                    ItemInfoActivity.this.finish();
                }
                break;
                case R.id.tView_input_serialkey_business: {
                    // This text view gets the listener only inside refreshBusinessPackage, so this
                    // case cannot fire before that method has run.
                    PurchaseDialog dialog = new PurchaseDialog(instance, instance);
                    dialog.showLicenseStatus();
                }
                break;

            }

        }
    };

    @Override
    public void onPurchaseConfirmed() {
    }

    @Override
    public void onPurchaseCancelled() {
        // Redraws the business section so it reflects whatever license state the dialog left
        // behind.
        refreshBusinessPackage();
    }

    /**
     * Looks up every business view again on each call and reattaches the click listener. When the
     * package is active the input layout becomes INVISIBLE, keeping its space, and the info layout
     * is shown. Otherwise the input is shown and the info layout is GONE.
     */
    public void refreshBusinessPackage(){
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

        businessSubsTypeText = (TextView) this.findViewById(R.id.tView_subs_business_type);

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

            // loadBusinessAuthState fills different fields from loadAuthState: category is shown
            // as the email and url as the expiry.
            ApiResult apiResult = new ApiResult();
            //set serialkey data
            SerialKeyUtils.loadBusinessAuthState(this, apiResult);

            String Temp = getResources().getString(R.string.email) + ": ";
            Temp += apiResult.category;
            businessEmailText.setText(Temp);

            // display undefinitely if expiry date is 0000-00-00.
            if (apiResult.url.equalsIgnoreCase("0000-00-00")) {
                // Same sentinel rule as in onCreate, applied to url instead of link.
                Temp = getResources().getString(R.string.expirydate) + ": ";
                String strUndefinitely = getResources().getString(R.string.indefinitely);
                Temp += strUndefinitely;
            } else {
                Temp = getResources().getString(R.string.expirydate) + ": ";
                Temp += apiResult.url;
            }
            businessExpiryText.setText(Temp);
            businessDetailText.setGravity(Gravity.CENTER_VERTICAL);
            // Mirrors the serial-key layout of onCreate: the more-info and type lines are removed
            // and the email and expiry lines are shown.
            businessMoreInfoText.setVisibility(View.GONE);
            businessSubsTypeText.setVisibility(View.GONE);
            businessEmailText.setVisibility(View.VISIBLE);
            businessExpiryText.setVisibility(View.VISIBLE);
        }else{
            // GONE on the info layout removes it from layout entirely, while the input layout
            // takes its normal place.
            businessInputLayout.setVisibility(View.VISIBLE);
            businessInfoLayout.setVisibility(View.GONE);
        }
    }

}
