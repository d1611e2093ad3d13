// Stand-in for Google Analytics for Android's HitBuilders: each builder makes the hit map that
// Tracker.send takes ("type" names the hit; the other keys are the fields set).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Hits here use plain key names such as "type", "category" and "action", unlike Google
     * Analytics' builders, which use Measurement Protocol parameter keys such as "&t", "&ec" and
     * "&ea".
     */
    static class HitBuilder {
        final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            hit.put("type", type);
        }

        void set(String key, Object value) {
            hit.put(key, String.valueOf(value));
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            set("value", value);
            return this;
        }
    }

    public static class TransactionBuilder extends HitBuilder {
        public TransactionBuilder() {
            super("transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            set("transactionId", id);
            return this;
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            set("affiliation", affiliation);
            return this;
        }

        public TransactionBuilder setRevenue(double revenue) {
            set("revenue", revenue);
            return this;
        }

        public TransactionBuilder setTax(double tax) {
            set("tax", tax);
            return this;
        }

        public TransactionBuilder setShipping(double shipping) {
            set("shipping", shipping);
            return this;
        }

        public TransactionBuilder setCurrencyCode(String currency) {
            set("currencyCode", currency);
            return this;
        }
    }

    public static class ItemBuilder extends HitBuilder {
        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String id) {
            set("transactionId", id);
            return this;
        }

        public ItemBuilder setName(String name) {
            set("name", name);
            return this;
        }

        public ItemBuilder setSku(String sku) {
            set("sku", sku);
            return this;
        }

        public ItemBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public ItemBuilder setPrice(double price) {
            set("price", price);
            return this;
        }

        public ItemBuilder setQuantity(long quantity) {
            set("quantity", quantity);
            return this;
        }

        public ItemBuilder setCurrencyCode(String currency) {
            set("currencyCode", currency);
            return this;
        }
    }
}
