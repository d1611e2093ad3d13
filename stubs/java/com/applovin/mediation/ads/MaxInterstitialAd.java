// Stand-in for AppLovin MAX's MaxInterstitialAd: a full-screen ad for one ad unit.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
