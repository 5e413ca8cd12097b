/*
 * The delete outcome. Success names the mail by its mailId.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.deleteMail. Implemented by the game.
 */
public interface IDeleteMailListener {

    void onSuccess(int mailId);

    void onFailed(String errMsg);
}
