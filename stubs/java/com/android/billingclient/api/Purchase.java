// Stand-in for the Play Billing Library's Purchase: a purchase read from the JSON that the store
// signed, kept with its signature.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsed = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        // The Play Billing Library checks "token" first and falls back to "purchaseToken"; this
        // stub prefers "purchaseToken".
        return parsed.optString("purchaseToken", parsed.optString("token"));
    }

    /** The "productIds" array, or the single "productId" when there is no array. */
    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray ids = parsed.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (parsed.has("productId")) {
            skus.add(parsed.optString("productId"));
        }
        return skus;
    }
}
