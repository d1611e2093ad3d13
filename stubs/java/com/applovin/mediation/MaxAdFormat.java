// Stand-in for AppLovin MAX's MaxAdFormat: the banner and leaderboard formats with their size in dp.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat(728, 90);

    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(int widthDp, int heightDp) {
        size = new AppLovinSdkUtils.Size(widthDp, heightDp);
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }
}
