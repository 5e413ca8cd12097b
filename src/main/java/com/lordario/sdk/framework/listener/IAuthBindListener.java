/*
 * One listener serves three bind requests, so read requestType first to know which call answered.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of queryBindState (requestType 1), bind (2) and changeBind (3). Implemented by the game.
 */
public interface IAuthBindListener {

    void onSuccess(int requestType, boolean isBind, String uid, String phoneNumber, int accountType, boolean isChange);

    void onFailed(int requestType, String errCode, String errMsg);
}
