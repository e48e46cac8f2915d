/*
 * Part of the stand-in for the Google Play in-app billing helper (see BillingManager): the response
 * code and message of a billing request.
 */
package unnamed;

public class BillingResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isFailure() {
        return responseCode != OK;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + responseCode + ")";
    }
}
