// Stand-in for the WindMill (ToBid) ads SDK: the reward decision handed to onVideoRewarded.
package com.windmill.sdk.reward;

/**
 * Whether the user earned the reward.
 */
public class WMRewardInfo {
    private final boolean reward;

    public WMRewardInfo(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
