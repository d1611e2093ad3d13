// Stand-in for AppLovin's AppLovinPrivacySettings: the user's consent to personalised ads, kept.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static Boolean userConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        // Held in memory only, not persisted.
        userConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(userConsent);
    }
}
