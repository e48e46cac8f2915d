/*
 * Stand-in for the Google Play in-app billing helper (Play Billing is not served here). It answers
 * unpaid: no product or price is known, a purchase finishes at once with a failure and no purchase,
 * and no activity result is its own. Only a test's own call to addPurchase makes a purchase of
 * that SKU finish with it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingManager {

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static BillingManager instance;

    public PurchaseListener listener;

    private final Map<String, Purchase> purchases = new HashMap<>();

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void registerListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next purchase of this purchase's SKU finishes with it. */
    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** No store is reachable, so no product details are known. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        Purchase purchase = purchases.get(sku);
        BillingResult result = purchase == null
                ? new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable on device")
                : new BillingResult(BillingResult.OK, "Success");
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    public boolean verifyPurchase(Purchase purchase) {
        return purchase != null && purchases.get(purchase.getSku()) == purchase;
    }

    /** Opens no purchase screen, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void showError(Activity activity, String message) {
        showMessage(activity, message);
    }

    public void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }
}
