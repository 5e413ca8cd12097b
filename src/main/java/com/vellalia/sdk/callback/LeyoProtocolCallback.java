/*
 * The user's two possible answers to the protocol dialog, accept or reject.
 */
package com.vellalia.sdk.callback;

/**
 * The user's answer in the protocol dialog.
 */
public interface LeyoProtocolCallback {
    void onAccept();

    void onReject();
}
