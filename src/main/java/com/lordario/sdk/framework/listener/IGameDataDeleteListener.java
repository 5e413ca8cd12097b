/*
 * The outcome of deleting the stored game data, with a message on failure.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.deleteGameData. Implemented by the game.
 */
public interface IGameDataDeleteListener {

    void onSuccess();

    void onFailed(String errMsg);
}
