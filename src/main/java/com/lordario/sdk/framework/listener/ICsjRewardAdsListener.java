/*
 * The event stream of one rewarded ad, from show to close. onRewardArrived says whether the reward
 * was verified and gives its name, amount and id.
 */
package com.lordario.sdk.framework.listener;

/**
 * Events of a rewarded ad played through SdkManager.playRewardAd. Implemented by the game.
 */
public interface ICsjRewardAdsListener {

    void onAdShow();

    void onAdVideoBarClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardArrived(boolean isVerified, String rewardName, String rewardAmount, String rewardId);

    void onSkippedVideo();
}
