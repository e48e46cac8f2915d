/*
 * Parses a JSON product description into fields exposed by getters. optString yields "" for any
 * missing key, and malformed JSON makes the constructor throw JSONException. The one-argument
 * constructor sets the type to "inapp". toString returns the raw JSON text kept in json.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String skuType;
    String price;
    String title;
    String description;

    String productId;
    String type;
    String json;

    public SkuDetails(String skuType, String jsonSkuDetails) throws JSONException {
        this.skuType = skuType;
        this.json = jsonSkuDetails;

        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o .optString("type");
        price = o .optString("price");
        title = o .optString("title");
        description = o .optString("description");

    }

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public String getProductId() { return productId; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
