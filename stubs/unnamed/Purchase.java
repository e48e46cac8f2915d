/*
 * Part of the stand-in for the Google Play in-app billing helper (see BillingManager): one purchase
 * of a SKU. Only a test creates one.
 */
package unnamed;

public class Purchase {
    private final String sku;
    boolean acknowledged;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void acknowledge() {
        acknowledged = true;
    }
}
