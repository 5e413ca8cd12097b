// Stand-in for the WindMill (ToBid) ads SDK: what an ad reports about itself.
package com.windmill.sdk.models;

/**
 * eCPM (in cents, as text), network name and ad id of a shown ad.
 */
public class AdInfo {
    private final String eCPM;
    private final String networkName;
    private final String adid;

    public AdInfo(String eCPM, String networkName, String adid) {
        this.eCPM = eCPM;
        this.networkName = networkName;
        this.adid = adid;
    }

    public String geteCPM() {
        return eCPM;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getAdid() {
        return adid;
    }
}
