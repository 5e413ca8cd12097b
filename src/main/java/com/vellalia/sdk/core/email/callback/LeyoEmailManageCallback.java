/*
 * Callback for an email action: success carries nothing, failure passes an error code and message.
 */
package com.vellalia.sdk.core.email.callback;

public interface LeyoEmailManageCallback {
    void onSuccess();

    void onFailed(String errCode, String errMsg);
}
