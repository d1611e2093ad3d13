// Stand-in for Firebase Remote Config's settings (imported under the short name
// remoteconfig.ConfigSettings): the minimum time between two fetches from the server.
package remoteconfig;

public class ConfigSettings {
    private final long fetchInterval;

    private ConfigSettings(long fetchInterval) {
        this.fetchInterval = fetchInterval;
    }

    /** Seconds a fetched set of values is reused before the server is asked again. */
    public long getFetchInterval() {
        return fetchInterval;
    }

    public static class Builder {
        private long fetchInterval = 43200;

        public Builder setFetchInterval(long seconds) {
            fetchInterval = seconds;
            return this;
        }

        public ConfigSettings build() {
            return new ConfigSettings(fetchInterval);
        }
    }
}
