/*
 * Callback for an email query: success passes one info string, failure passes an error code and
 * message.
 */
package com.vellalia.sdk.core.email.callback;

public interface LeyoEmailInfoCallback {
    void onSuccess(String info);

    void onFailed(String errCode, String errMsg);
}
