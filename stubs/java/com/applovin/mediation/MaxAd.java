// Stand-in for AppLovin MAX's MaxAd: a loaded ad, naming the network that served it.
package com.applovin.mediation;

public class MaxAd {
    /** The network every ad of this stand-in comes from. */
    public static final String STUB_NETWORK = "StubNetwork";

    private final String networkName;

    public MaxAd(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
