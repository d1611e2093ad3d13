// Stand-in for Google Analytics for Android's GoogleAnalytics: one per process, makes trackers and
// keeps them by tracking id so a run can read what they sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.put(trackingId, tracker);
        return tracker;
    }

    /** The tracker made last for this tracking id, or null. */
    public synchronized Tracker getTracker(String trackingId) {
        return trackers.get(trackingId);
    }
}
