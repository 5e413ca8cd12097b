/*
 * Immutable value object carrying one ad-show event (union type, placement, source, ad type,
 * network name and eCPM) to an analytics provider's trackAdShowEvent.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

public final class AnalyticsAdsConfig {
    public final String adUnionType;
    public final String adPlacementId;
    public final String adSourceId;
    public final String adType;
    public final String adnType;
    public final float eCpm;
    private AnalyticsAdsConfig(String adUnionType, String adPlacementId, String adSourceId, String adType, String adnType, float eCpm) {
        this.adUnionType = adUnionType;
        this.adPlacementId = adPlacementId;
        this.adSourceId = adSourceId;
        this.adType = adType;
        this.adnType = adnType;
        this.eCpm = eCpm;
    }

    /**
     * SigmobTobidRewardProvider calls this with three empty strings, adType "reward", the network
     * name as adnType and the eCPM already divided by 100.
     */
    public static AnalyticsAdsConfig create(String adUnionType, String adPlacementId, String adSourceId, String adType, String adnType, float eCpm) {
        return new AnalyticsAdsConfig(adUnionType, adPlacementId, adSourceId, adType, adnType, eCpm);
    }
}
