/*
 * Delivers the common params: a JSON string, a notice, contact fields and the realNameType value.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getCommonConfigs: the server's common params. Implemented by the game.
 */
public interface IGetCommonConfigsListener {

    void onSuccess(String jsonParam, String notice, String qq, String email, int realNameType);

    void onFailed(String errMsg);
}
