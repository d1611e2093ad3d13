package com.dralatec.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing in the in-app billing form: its item type and the store's JSON. A JSON that
 * does not parse throws JSONException.
 */
public class IabSkuDetails {
    private final String itemType;
    private final String sku;

    /**
     * The item type is taken as given and is not read from the JSON.
     */
    public IabSkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        this.itemType = itemType;
        // A JSON without productId gives an empty sku, not null.
        this.sku = json.optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
