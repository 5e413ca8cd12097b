/*
 * The outcome of saving bytes to the album, with a message on failure.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.saveToAlbum. Implemented by the game.
 */
public interface ISaveToAlbumListener {

    void onSuccess();

    void onFailed(String msg);
}
