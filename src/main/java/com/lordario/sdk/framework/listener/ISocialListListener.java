/*
 * The social platform list outcome. The JSON array arrives unparsed, and failures carry a string
 * code and a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getSocialList: the platforms as a JSON array. Implemented by the game.
 */
public interface ISocialListListener {

    void onSuccess(String json);

    void onFailed(String errCode, String errMsg);
}
