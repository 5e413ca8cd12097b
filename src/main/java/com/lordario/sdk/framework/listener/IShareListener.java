/*
 * The share outcome. Success gives the platform as an int; failure gives a string code and a
 * message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.share. Implemented by the game.
 */
public interface IShareListener {

    void onSuccess(int platform);

    void onFailed(String errorCode, String errorMsg);
}
