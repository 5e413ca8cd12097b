/*
 * Callback the game implements to receive getConfig's outcome: either both reply keys or a failure
 * text.
 */
package com.vellalia.sdk.core.gameData.callback;

/**
 * Result of getConfig. Unlike the other callbacks, onFailed carries only a message.
 */
public interface LeyoConfigCallback {
    /**
     * @param key    the reply's key
     * @param xmlKey the reply's xml_key
     */
    void onSuccess(String key, String xmlKey);

    void onFailed(String message);
}
