// Stand-in for the Play Billing Library's SkuDetails: a product's listing read from the store's
// JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Play Billing Library's class, it has no getTitle, getPriceAmountMicros or
 * getPriceCurrencyCode.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsed = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type");
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    public String getDescription() {
        return parsed.optString("description");
    }
}
