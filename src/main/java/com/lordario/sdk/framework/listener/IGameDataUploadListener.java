/*
 * The upload outcome. Success carries two timestamps, lastTime and curTime; failure carries a
 * message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.uploadGameData. Implemented by the game.
 */
public interface IGameDataUploadListener {

    void onSuccess(long lastTime, long curTime);

    void onFailed(String errMsg);
}
