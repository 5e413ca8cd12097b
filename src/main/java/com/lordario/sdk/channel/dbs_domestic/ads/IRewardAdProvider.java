/*
 * Defines the rewarded-video ad backend contract: initialize with an activity and config, load,
 * check readiness, then play with a listener that receives playback, click, close and reward
 * events.
 */
package com.lordario.sdk.channel.dbs_domestic.ads;

import android.app.Activity;

public interface IRewardAdProvider {
    interface PlayRewardAdListener {
        void onVideoError();
        void onVideoComplete();
        void onSkippedVideo();
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onRewardArrived(boolean isRewardValid, String eCpm, String adnName, String adId);
    }

    void initSDK(Activity activity, RewardAdInitConfig rewardAdInitConfig);

    boolean isRewardAdReady();

    void loadRewardAd();

    void playRewardAd(PlayRewardAdListener playRewardAdListener);

    void showToolsView();


}
