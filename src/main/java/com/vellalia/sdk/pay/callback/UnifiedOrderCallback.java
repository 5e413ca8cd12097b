/*
 * Callback contract that delivers an integer pay type and a JSON parameter string on success, or
 * an error code and message on failure.
 */
package com.vellalia.sdk.pay.callback;

public interface UnifiedOrderCallback {
    void onSucceed(int payType, String paramsJson);

    void onFailed(String errorCode, String errorMsg);
}
