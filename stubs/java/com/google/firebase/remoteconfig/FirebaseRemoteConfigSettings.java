// Stand-in for Firebase Remote Config's settings: the minimum time between two fetches from the
// server.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long minimumFetchInterval;

    private FirebaseRemoteConfigSettings(long minimumFetchInterval) {
        this.minimumFetchInterval = minimumFetchInterval;
    }

    /** Seconds a fetched set of values is reused before the server is asked again. */
    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchInterval;
    }

    public static class Builder {
        private long minimumFetchInterval = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // Negative seconds are kept here; the library throws IllegalArgumentException.
            minimumFetchInterval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchInterval);
        }
    }
}
