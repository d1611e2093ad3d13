// Stand-in for AppLovin MAX's MaxAdView: a banner, a plain View of the banner format's height.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean autoRefreshing = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setMinimumHeight(AppLovinSdkUtils.dpToPx(context, MaxAdFormat.BANNER.getSize().getHeight()));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Posts the load to the main looper, then the listener hears of the loaded ad. */
    public void loadAd() {
        FullscreenAd.post(() -> {
            if (destroyed) {
                return;
            }
            FullscreenAd.reportLoad(listener, adUnitId, FullscreenAd.adFor(adUnitId));
        });
    }

    /**
     * This stub only flips a flag: no timer reloads the banner, as MAX's auto refresh does.
     */
    public void startAutoRefresh() {
        autoRefreshing = true;
    }

    public void stopAutoRefresh() {
        autoRefreshing = false;
    }

    public void destroy() {
        destroyed = true;
        autoRefreshing = false;
    }

    public boolean isAutoRefreshing() {
        return autoRefreshing;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
