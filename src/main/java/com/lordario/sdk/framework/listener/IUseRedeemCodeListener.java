/*
 * The redeem outcome. Success passes the data as text; failure passes a string code and a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.useRedeemCode. Implemented by the game.
 */
public interface IUseRedeemCodeListener {

    void onSuccess(String data);

    void onFailed(String errCode, String errMsg);
}
