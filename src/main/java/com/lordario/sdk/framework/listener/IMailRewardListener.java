/*
 * The reward-claim outcome. Success names the mail by its mailId.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getMailReward. Implemented by the game.
 */
public interface IMailRewardListener {

    void onSuccess(int mailId);

    void onFailed(String errMsg);
}
