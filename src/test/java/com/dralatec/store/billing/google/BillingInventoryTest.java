/*
 * Tests the static helpers of BillingInventory over lists of billing-library Purchase and
 * SkuDetails objects. The helpers cover lookup by SKU or token, price and description, removal,
 * and conversion to the app's own IabPurchase and IabSkuDetails types. Two builders make these
 * objects from small JSON strings, so each test controls the SKUs, tokens, prices and signatures.
 * The tests also pin down the edge cases: null or empty keys and null lists give null, false, an
 * empty string or an empty list, and entries that cannot be converted are left out.
 */
package com.dralatec.store.billing.google;

import static com.dralatec.store.billing.google.BillingInventory.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dralatec.store.billing.IabPurchase;
import com.dralatec.store.billing.IabSkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingInventoryTest {
    /**
     * Builds a purchase whose productIds holds the given SKUs, which are already quoted, and whose
     * signature is "sig-" plus the token. For example, purchase("\"gold\",\"gems\"", "t2") parses
     * {"productIds":["gold","gems"],"purchaseToken":"t2"} and is signed sig-t2.
     */
    static Purchase purchase(String skus, String token) throws JSONException {
        return new Purchase("{\"productIds\":[" + skus + "],\"purchaseToken\":\"" + token + "\"}", "sig-" + token);
    }

    /**
     * Builds an inapp listing whose description is "About " plus the SKU. The SKU and price are
     * pasted into the JSON without escaping.
     */
    static SkuDetails details(String sku, String price) throws JSONException {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price
                + "\",\"description\":\"About " + sku + "\"}");
    }

    @Test
    public void lookupsOverPurchasesAndSkus() throws JSONException {
        Purchase coins = purchase("\"coins\"", "t1");
        Purchase pack = purchase("\"gold\",\"gems\"", "t2");
        List<Purchase> purchases = Arrays.asList(coins, pack);
        List<SkuDetails> skus = Arrays.asList(details("gold", "1.99"), details("gems", "0.99"));

        // The pack purchase lists gold before gems, yet a lookup by gems still finds it, so every
        // SKU of a purchase counts and not only the first.
        assertSame("found by a SKU that is not the first", pack, getPurchase(purchases, "gems"));
        assertSame(pack, getPurchaseWithToken(purchases, "t2"));
        assertTrue(containsPurchase(purchases, "coins"));
        assertFalse(containsPurchase(purchases, "silver"));
        assertTrue(containsSku(skus, "gems"));
        assertFalse(containsSku(skus, "coins"));
        assertSame(skus.get(1), getSkuDetails(skus, "gems"));
        assertEquals("1.99", getSkuPrice(skus, "gold"));
        assertEquals("About gems", getSkuDescription(skus, "gems"));
        // A SKU missing from the list gives an empty price and description, not null.
        assertEquals("", getSkuPrice(skus, "coins"));
        assertEquals("", getSkuDescription(skus, "coins"));
        assertEquals(Arrays.asList("gold", "gems"), getAllSkus(skus));
        // Multi-SKU purchase: the first entry of productIds, gold, is returned.
        assertEquals("gold", getFirstSku(pack));
        // A purchase with no productIds at all gives an empty string.
        assertEquals("", getFirstSku(new Purchase("{\"purchaseToken\":\"t3\"}", "s")));
    }

    @Test
    public void removeTakesTheFirstMatchOnlyAndSaysWhetherItDid() throws JSONException {
        // Two purchases share the SKU gold, so removal has to choose between them.
        Purchase first = purchase("\"gold\"", "t1");
        Purchase second = purchase("\"gold\"", "t2");
        Purchase third = purchase("\"gems\"", "t3");
        List<Purchase> purchases = new ArrayList<>(Arrays.asList(first, second, third));

        // Only the first gold purchase, t1, goes; the second one with the same SKU stays.
        assertTrue(removePurchase(purchases, "gold"));
        assertEquals(Arrays.asList(second, third), purchases);
        assertFalse(removePurchase(purchases, "silver"));
        // Removing by token succeeds once; the second call finds nothing left to remove and
        // returns false.
        assertTrue(removePurchaseWithToken(purchases, "t3"));
        assertFalse(removePurchaseWithToken(purchases, "t3"));
        assertEquals(Arrays.asList(second), purchases);
    }

    @Test
    public void nullListsAndEmptySkusNeverThrow() throws JSONException {
        List<Purchase> purchases = Arrays.asList(purchase("\"gold\"", "t1"));
        List<SkuDetails> skus = Arrays.asList(details("gold", "1.99"));
        // A null SKU and an empty SKU both behave as keys that match nothing; neither throws.
        for (String sku : new String[] {null, ""}) {
            assertNull(getPurchase(purchases, sku));
            assertNull(getPurchaseWithToken(purchases, sku));
            assertNull(getSkuDetails(skus, sku));
            assertEquals("", getSkuPrice(skus, sku));
            assertFalse(removePurchase(purchases, sku));
            assertFalse(removePurchaseWithToken(purchases, sku));
        }
        assertNull(getPurchase(null, "gold"));
        assertNull(getPurchaseWithToken(null, "t1"));
        assertFalse(containsPurchase(null, "gold"));
        assertFalse(containsSku(null, "gold"));
        assertEquals("", getSkuDescription(null, "gold"));
        assertFalse(removePurchase(null, "gold"));
        assertFalse(removePurchaseWithToken(null, "t1"));
        assertTrue(getAllSkus(null).isEmpty());
        assertEquals("", getFirstSku(null));
        assertTrue(makeIabPurchases(null).isEmpty());
        // The cast decides which makeIabSkuDetails the null goes to.
        assertTrue(makeIabSkuDetails((List<SkuDetails>) null).isEmpty());
    }

    @Test
    public void conversionsLeaveOutWhatFails() throws JSONException {
        // The null in the middle is dropped, so only two conversions remain, and index 1 is the
        // gems purchase.
        List<IabPurchase> converted = makeIabPurchases(Arrays.asList(purchase("\"gold\"", "t1"), null, purchase("\"gems\"", "t2")));
        assertEquals(2, converted.size());
        assertEquals("gems", converted.get(1).getSku());
        // A converted purchase reports the inapp item type and keeps the signature built from its
        // token, sig-t2.
        assertEquals("inapp", converted.get(1).getItemType());
        assertEquals("sig-t2", converted.get(1).getSignature());

        // The leading null is skipped, so the gold listing ends up at index 0.
        List<IabSkuDetails> listed = makeIabSkuDetails(Arrays.asList(null, details("gold", "1.99")));
        assertEquals(1, listed.size());
        assertEquals("gold", listed.get(0).getSku());
        assertEquals("inapp", listed.get(0).getItemType());

        // A purchase can also be made from a listing, and it takes the listing's SKU and item
        // type.
        IabPurchase fromDetails = makeIabPurchase(details("gold", "1.99"));
        assertEquals("gold", fromDetails.getSku());
        assertEquals("inapp", fromDetails.getItemType());
        // A numeric-looking SKU keeps its leading zeros, so it stays a string throughout.
        assertEquals("007", makeIabPurchase(details("007", "1")).getSku());
        // The Java literal gives the characters a\"b, which inside the listing's JSON read as the
        // SKU a"b; the test expects makeIabPurchase to return null for that SKU.
        assertNull("a SKU that breaks the JSON gives null", makeIabPurchase(details("a\\\"b", "1")));
    }
}
