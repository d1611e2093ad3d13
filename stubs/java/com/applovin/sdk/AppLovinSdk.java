// Stand-in for AppLovin's AppLovinSdk: keeps key and settings; initialisation reports ready on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private boolean initialized;
    private boolean mediationDebuggerOpened;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey, settings);
    }

    /** Every ad of the stand-in comes from its one stub network, whatever the provider. */
    public void setMediationProvider(String mediationProvider) {
    }

    /**
     * Unlike AppLovin's SDK, it makes no network request and always reports success on the main
     * looper.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /**
     * Opens no screen, unlike AppLovin's debugger; it only sets the flag.
     */
    public void showMediationDebugger() {
        mediationDebuggerOpened = true;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isMediationDebuggerOpened() {
        return mediationDebuggerOpened;
    }
}
