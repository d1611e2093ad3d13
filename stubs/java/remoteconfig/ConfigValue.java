// Stand-in for Firebase Remote Config's value (imported under the short name
// remoteconfig.ConfigValue): where a key's value comes from.
package remoteconfig;

public class ConfigValue {
    private final int source;

    /** source: 0 static (the key is unknown), 1 default, 2 remote. */
    public ConfigValue(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
