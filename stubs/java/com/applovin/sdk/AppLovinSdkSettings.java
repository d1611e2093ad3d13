// Stand-in for AppLovin's AppLovinSdkSettings: the muted and verbose logging flags, kept.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
