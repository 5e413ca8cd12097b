/*
 * The init outcome. Success carries the realNameType value; failure carries a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.initSDK. Implemented by the game.
 */
public interface ISdkInitializeListener {

    void onSuccess(int realNameType);

    void onFailed(String msg);
}
