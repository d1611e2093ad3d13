/*
 * Static helpers that look up, remove and convert Google Play Billing Purchase and SkuDetails
 * objects held in lists the caller owns. Each lookup scans linearly and returns the first match,
 * or null when the list is null or the key is null or empty. The contains, price, description and
 * remove helpers are built on getPurchase, getPurchaseWithToken or getSkuDetails. Converters wrap
 * each object in IabPurchase or IabSkuDetails, turning any constructor exception into null, and
 * their list forms drop those nulls. No state is kept, and removal changes the list that was
 * passed in.
 */
package com.dralatec.store.billing.google;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dralatec.store.billing.IabPurchase;
import com.dralatec.store.billing.IabSkuDetails;

import java.util.ArrayList;
import java.util.List;

public class BillingInventory {
    /**
     * False for a null list, a null or empty sku, or no purchase that carries the sku.
     */
    public static boolean containsPurchase(List<Purchase> purchases, String sku) {
        return getPurchase(purchases, sku) != null;
    }

    public static boolean containsSku(List<SkuDetails> skuDetails, String sku) {
        return getSkuDetails(skuDetails, sku) != null;
    }

    /**
     * A null input gives an empty list rather than null; the order follows detailsData and
     * duplicates are kept.
     */
    public static List<String> getAllSkus(List<SkuDetails> detailsData) {
        List<String> skus = new ArrayList<>();

        if (detailsData == null) {
            return skus;
        }

        for (int i = 0; i < detailsData.size(); i ++) {
            skus.add(detailsData.get(i).getSku());
        }

        return skus;
    }

    /**
     * A null purchase or one with no skus gives ""; a purchase with several skus reports only its
     * first.
     */
    public static String getFirstSku(Purchase purchase) {
        if (purchase == null) {
            return "";
        }

        List<String> skus = purchase.getSkus();

        if (skus.size() == 0) {
            return "";
        }

        return skus.get(0);
    }

    public static Purchase getPurchase(List<Purchase> purchases, String sku) {
        if (purchases == null || sku == null || sku.length() == 0) {
            return null;
        }

        // A purchase matches when any of its skus equals the key, so a purchase with several skus
        // is found by each of them; the earliest purchase in list order wins.
        for (int i = 0; i < purchases.size(); i ++) {

            Purchase purchase = purchases.get(i);
            List<String> skuList = purchase.getSkus();

            for (String skuFromList : skuList) {
                if (sku.equals(skuFromList)) {
                    return purchase;
                }
            }

        }

        return null;
    }

    /**
     * The same scan as getPurchase, but it compares getPurchaseToken with the given token.
     */
    public static Purchase getPurchaseWithToken(List<Purchase> purchases, String token) {
        if (purchases == null || token == null || token.length() == 0) {
            return null;
        }

        for (int i = 0; i < purchases.size(); i ++) {

            Purchase purchase = purchases.get(i);

            if (token.equals(purchase.getPurchaseToken())) {
                return purchase;
            }

        }

        return null;
    }

    /**
     * Returns "" when the sku is not found, so a missing sku looks the same as an empty
     * description.
     */
    public static String getSkuDescription(List<SkuDetails> skuDetails, String sku) {
        SkuDetails skuDetail = getSkuDetails(skuDetails, sku);

        if (skuDetail == null) {
            return "";
        }

        return skuDetail.getDescription();
    }

    public static SkuDetails getSkuDetails(List<SkuDetails> skuDetails, String sku) {
        if (skuDetails == null || sku == null || sku.length() == 0) {
            return null;
        }

        for (int i = 0; i < skuDetails.size(); i ++) {
            SkuDetails skuDetailsInList = skuDetails.get(i);

            if (sku.equals(skuDetailsInList.getSku())) {
                return skuDetailsInList;
            }

        }

        return null;
    }

    public static String getSkuPrice(List<SkuDetails> skuDetails, String sku) {
        SkuDetails skuDetail = getSkuDetails(skuDetails, sku);

        if (skuDetail == null) {
            return "";
        }

        return skuDetail.getPrice();
    }

    /**
     * The type is always the fixed string "inapp", and the raw JSON and signature are passed
     * through unchanged.
     */
    public static IabPurchase makeIabPurchase(Purchase purchase) {
        if (purchase == null) {
            return null;
        }

        try {
            return new IabPurchase("inapp", purchase.getOriginalJson(), purchase.getSignature());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds an IabPurchase from catalog data alone, using the SkuDetails type and a null
     * signature.
     */
    public static IabPurchase makeIabPurchase(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return null;
        }

        try {
            // The sku is quoted, so "gold" yields {"productId":"gold"}; any failure inside the
            // IabPurchase constructor is caught and turns into null.
            return new IabPurchase(skuDetails.getType(), "{\"productId\":\"" + skuDetails.getSku() + "\"}", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failed conversions are skipped, so three purchases with one failure yield a list of two.
     */
    public static List<IabPurchase> makeIabPurchases(List<Purchase> purchases) {
        List<IabPurchase> result = new ArrayList<>();

        if (purchases == null) {
            return result;
        }

        for (Purchase purchase : purchases) {
            IabPurchase converted = makeIabPurchase(purchase);

            if (converted != null) {
                result.add(converted);
            }

        }

        return result;
    }

    /**
     * Passes the SkuDetails type and its original JSON unchanged; an exception gives null.
     */
    public static IabSkuDetails makeIabSkuDetails(SkuDetails details) {

        if (details == null) {
            return null;
        }

        try {
            return new IabSkuDetails(details.getType(),
                    details.getOriginalJson());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<IabSkuDetails> makeIabSkuDetails(List<SkuDetails> details) {

        List<IabSkuDetails> result = new ArrayList<>();

        if (details == null) {
            return result;
        }

        for (SkuDetails detail : details) {

            IabSkuDetails converted = makeIabSkuDetails(detail);
            if (converted != null) {
                result.add(converted);
            }

        }

        return result;
    }

    /**
     * Returns false before touching the list when getPurchase finds nothing, which also covers a
     * null list; otherwise remove(Object) drops the first equal element.
     */
    public static boolean removePurchase(List<Purchase> purchases, String sku) {
        Purchase purchase = getPurchase(purchases, sku);

        if (purchase == null) {
            return false;
        }

        return purchases.remove(purchase);
    }

    /**
     * Same as removePurchase, but the purchase is found by its token.
     */
    public static boolean removePurchaseWithToken(List<Purchase> purchases, String token) {
        Purchase purchase = getPurchaseWithToken(purchases, token);

        if (purchase == null) {
            return false;
        }

        return purchases.remove(purchase);
    }
}
