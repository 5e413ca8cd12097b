/*
 * Immutable holder of two ad networks' app and reward-unit IDs plus a debug flag, built only
 * through create.
 */
package com.lordario.sdk.channel.dbs_domestic.ads;

public final class RewardAdInitConfig {
    public final String csjAppId;
    public final String csjRewardAdUnitId;
    public final String sigmobAppId;
    public final String sigmobRewardAdUnitId;
    public final boolean isDebug;
    /**
     * The constructor is private, so create is the only way to build one;
     * SigmobTobidRewardProvider reads only sigmobAppId, sigmobRewardAdUnitId and isDebug.
     */
    private RewardAdInitConfig(String csjAppId, String csjRewardAdUnitId, String sigmobAppId, String sigmobRewardAdUnitId, boolean isDebug) {
        this.csjAppId = csjAppId;
        this.csjRewardAdUnitId = csjRewardAdUnitId;
        this.sigmobAppId = sigmobAppId;
        this.sigmobRewardAdUnitId = sigmobRewardAdUnitId;
        this.isDebug = isDebug;
    }

    public static RewardAdInitConfig create(String csjAppId, String csjRewardAdUnitId, String sigmobAppId, String sigmobRewardAdUnitId, boolean isDebug) {
        return new RewardAdInitConfig(csjAppId, csjRewardAdUnitId, sigmobAppId, sigmobRewardAdUnitId, isDebug);
    }
}
