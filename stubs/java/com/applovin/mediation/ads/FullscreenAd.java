// Stand-in helper for AppLovin MAX's full-screen ads (interstitial and rewarded): load, ready, show.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loadedAd;
    private boolean destroyed;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Posts the load to the main looper: the ad is ready, then the listener hears of it. */
    public void loadAd() {
        post(() -> {
            if (destroyed) {
                return;
            }
            loadedAd = adFor(adUnitId);
            reportLoad(listener, adUnitId, loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    /** Shows the ready ad once: displayed, then whatever the kind adds, then hidden. */
    public void showAd() {
        if (!isReady()) {
            return;
        }
        MaxAd ad = loadedAd;
        loadedAd = null;
        post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdDisplayed(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    /** Between displayed and hidden; the rewarded ad grants its reward here. */
    void onShown(MaxAd ad) {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The stub network serves every unit that has an id; an empty id gets no ad. */
    static MaxAd adFor(String adUnitId) {
        // This stub fills any non-empty unit at once, while MAX requests an ad over the network,
        // and that request can fail with no fill.
        return adUnitId == null || adUnitId.isEmpty() ? null : new MaxAd(MaxAd.STUB_NETWORK);
    }

    static void reportLoad(MaxAdListener listener, String adUnitId, MaxAd ad) {
        if (listener == null) {
            return;
        }
        if (ad != null) {
            listener.onAdLoaded(ad);
        } else {
            listener.onAdLoadFailed(adUnitId, new MaxError("No ad unit id"));
        }
    }
}
