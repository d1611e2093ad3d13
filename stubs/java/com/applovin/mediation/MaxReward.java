// Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants.
package com.applovin.mediation;

public class MaxReward {
    private final String label;

    public MaxReward(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
