// Stand-in for AppLovin MAX's MaxAd: a loaded ad, naming its ad unit and the network that served it.
package com.applovin.mediation;

public class MaxAd {
    /** The network every ad of this stand-in comes from. */
    public static final String STUB_NETWORK = "StubNetwork";

    private final String adUnitId;
    private final String networkName;

    public MaxAd(String adUnitId, String networkName) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
