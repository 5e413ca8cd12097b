/*
 * The login outcome. Success delivers identifiers, server time, status, purchase switch and
 * creation time; failure delivers a string code and a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.login. Implemented by the game.
 */
public interface IAuthLoginListener {

    void onSuccess(int loginType, String userId, String uid, long cruTime, int status, int purchaseSwitch, long createTimestamp, String createDate);

    void onFailed(String errCode, String errMsg);
}
