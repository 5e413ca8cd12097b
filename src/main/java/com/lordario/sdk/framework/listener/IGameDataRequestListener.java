/*
 * The download outcome: the saved data with its version, its last upload time and the current
 * time.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.requestGameData. Implemented by the game.
 */
public interface IGameDataRequestListener {

    void onSuccess(String data, long lastUploadTime, String version, long curTime);

    void onFailed(String errMsg);
}
