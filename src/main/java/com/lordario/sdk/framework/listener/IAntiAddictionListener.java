/*
 * The anti-addiction outcome. onFailed carries a numeric code with a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getAntiAddiction: onSuccess when play is allowed now. Implemented by the game.
 */
public interface IAntiAddictionListener {

    void onSuccess();

    void onFailed(int code, String msg);
}
