/*
 * The mail list outcome. The list stays JSON text for the game to parse.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getMailList: the mails as JSON text. Implemented by the game.
 */
public interface IMailListListener {

    void onSuccess(String data);

    void onFailed(String errMsg);
}
