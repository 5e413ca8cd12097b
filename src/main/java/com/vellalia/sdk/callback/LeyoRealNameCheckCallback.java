/*
 * Reports the outcome of a real-name check: the verified LeyoRealNameInfoBean on success, or a
 * code and message on failure.
 */
package com.vellalia.sdk.callback;

import com.vellalia.sdk.auth.LeyoRealNameInfoBean;

/**
 * Result of a real-name check. Success carries the verified name, ID number and age; failure
 * carries an error code and message.
 */
public interface LeyoRealNameCheckCallback {
    void onSuccess(LeyoRealNameInfoBean bean);

    void onFailed(String errCode, String errMsg);
}
