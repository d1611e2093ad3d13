package com.dralatec.store.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase in the in-app billing form: its item type ("inapp" or "subs"), the JSON it was read
 * from and the signature. A JSON that does not parse throws JSONException.
 */
public class IabPurchase {
    private final String itemType;
    private final String signature;
    private final String sku;

    public IabPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.signature = signature;
        JSONArray skus = json.optJSONArray("productIds");
        // A productId key wins even when productIds is present. Otherwise the first of productIds
        // is used, or "" when neither key is there. For example, {"productIds":["gold","gems"]}
        // gives "gold".
        this.sku = json.has("productId") || skus == null ? json.optString("productId") : skus.optString(0);
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getSignature() {
        return signature;
    }
}
