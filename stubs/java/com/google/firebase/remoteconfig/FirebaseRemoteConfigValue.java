// Stand-in for Firebase Remote Config's value: where a key's value comes from.
package com.google.firebase.remoteconfig;

/**
 * Only the source here; the library's value also has asString.
 */
public class FirebaseRemoteConfigValue {
    private final int source;

    /** source: one of FirebaseRemoteConfig's VALUE_SOURCE_STATIC, _DEFAULT and _REMOTE. */
    public FirebaseRemoteConfigValue(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
