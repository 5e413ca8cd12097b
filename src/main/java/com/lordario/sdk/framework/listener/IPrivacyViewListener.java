/*
 * The player's answer on the agreement dialog, accept or reject, with no payload.
 */
package com.lordario.sdk.framework.listener;

/**
 * Answer to the agreement dialog of SdkManager.showPrivacyView. Implemented by the game.
 */
public interface IPrivacyViewListener {

    void onAccept();

    void onReject();
}
