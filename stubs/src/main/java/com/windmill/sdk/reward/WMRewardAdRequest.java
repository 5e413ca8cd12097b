// Stand-in for the WindMill (ToBid) ads SDK: which rewarded-video placement to load, for which user.
package com.windmill.sdk.reward;

import java.util.Map;

/**
 * A rewarded-video request.
 */
public class WMRewardAdRequest {
    final String placementId;
    final String userId;

    /**
     * @param options extra options; the stand-in has none
     */
    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
    }
}
