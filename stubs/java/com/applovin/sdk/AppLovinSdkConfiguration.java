// Stand-in for AppLovin's AppLovinSdkConfiguration: what initialisation reports, here whether consent applies.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    /** Whether consent applies where the device is; unknown unless a test sets it. */
    private static ConsentDialogState region = ConsentDialogState.UNKNOWN;

    private final ConsentDialogState consentDialogState = region;

    AppLovinSdkConfiguration() {
    }

    /** Sets the answer that later initialisations report. */
    public static void setConsentDialogState(ConsentDialogState state) {
        region = state;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{consentDialogState=" + consentDialogState + "}";
    }
}
