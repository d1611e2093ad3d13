// Stand-in for Google Analytics for Android's Tracker: adds its own fields (tracking id, screen
// name) to each hit and keeps the hits it sends, in order; records advertising id collection.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean advertisingIdCollection;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>();
        sent.put("trackingId", trackingId);
        if (screenName != null) {
            sent.put("screenName", screenName);
        }
        sent.putAll(hit);
        hits.add(sent);
    }

    public synchronized boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
