/*
 * Receives a share result: a platform id, or an error code and message.
 */
package com.vellalia.sdk.share.callback;

public interface LeyoShareCallback {
    void onSucceed(int platformId);
    void onFailed(String errCode, String errMsg);
}
