/*
 * The outcome of the direct real-name call. Failure carries a numeric code.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.realNameApi. Implemented by the game.
 */
public interface IRealNameApiListener {

    void onSuccess();

    void onFailed(int code, String msg);
}
