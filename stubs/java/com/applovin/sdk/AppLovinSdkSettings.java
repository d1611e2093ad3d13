// Stand-in for AppLovin's AppLovinSdkSettings: the muted flag, kept; the stand-in logs nothing, so verbose logging changes nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    private boolean muted;

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }
}
