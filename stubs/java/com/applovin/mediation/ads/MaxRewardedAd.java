// Stand-in for AppLovin MAX's MaxRewardedAd: one rewarded ad per ad unit, granting a reward when shown.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    public static final String REWARD_LABEL = "StubReward";

    private static Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Context context) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
        rewardedListener = listener;
        setAdListener(listener);
    }

    /** A destroyed ad leaves its unit: the next getInstance makes a new one. */
    @Override
    public void destroy() {
        super.destroy();
        INSTANCES.values().remove(this);
    }

    @Override
    void onShown(MaxAd ad) {
        rewardedListener.onRewardedVideoStarted(ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        // The label is fixed and there is no amount, while MAX takes the reward from the ad unit's
        // setup.
        rewardedListener.onUserRewarded(ad, new MaxReward(REWARD_LABEL));
    }
}
