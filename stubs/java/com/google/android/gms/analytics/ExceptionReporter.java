// Stand-in for Google Analytics for Android's ExceptionReporter: an uncaught-exception handler
// that sends a fatal "exception" hit to the tracker, then passes the exception on.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler next;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler next, Context context) {
        this.tracker = tracker;
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "exception");
        hit.put("description", thread.getName() + ": " + error);
        hit.put("fatal", "1");
        tracker.send(hit);
        if (next != null) {
            next.uncaughtException(thread, error);
        }
    }
}
