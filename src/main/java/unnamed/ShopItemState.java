/*
 * The purchase state lives in public static fields that every instance shares. The instance
 * methods only delegate to the BillingManager singleton.
 */
package unnamed;

import android.app.Activity;

/**
 * What the user owns, as the shop screens show it: the subscriptions and the personal serial key
 * (each flag in element 0), and the business key. Prices and purchases go through BillingManager.
 */
public class ShopItemState {
    public static String annuallyProductId = "subs_allinone_annually_dashcam9";
    public static String monthlyProductId = "subs_allinone_monthly_dashcam9";

    /**
     * Each flag is a one-element array. Writing element 0 through any reference changes the flag
     * that every holder of the array sees.
     */
    public static boolean[] annuallyActive = {false};
    public static boolean[] monthlyActive = {false};
    public static boolean[] serialKeyActive = {false};

    /** The business key counts once the licence server has authorized it. */
    public static boolean isBusinessPackageActive() {
        return AppSettings2.businessAuthorized;
    }

    /** The store's price text for the SKU, or "" when the store does not know it. */
    public String getPrice(String sku) {
        SkuDetails details = BillingManager.getInstance().getSkuDetails(sku);
        return details == null ? "" : details.getPrice();
    }

    /** Starts buying the SKU; the outcome reaches the listener registered with BillingManager. */
    public void purchase(Activity activity, String sku) {
        BillingManager.getInstance().launchPurchaseFlow(activity, sku);
    }
}
