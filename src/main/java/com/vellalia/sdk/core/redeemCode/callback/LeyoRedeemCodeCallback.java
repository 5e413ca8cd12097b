package com.vellalia.sdk.core.redeemCode.callback;

/**
 * Result of using a redeem code. Success carries the server's reward data as text.
 */
public interface LeyoRedeemCodeCallback {
    void onSuccess(String data);

    void onFailed(String errCode, String errMsg);
}
