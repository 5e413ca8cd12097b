/*
 * Callback contract that reports a bare success, or an error code and message on failure.
 */
package com.vellalia.sdk.pay.callback;

/**
 * 消耗未处理的订单的回调接口
 */
public interface LeyoConsumeCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMsg);
}
