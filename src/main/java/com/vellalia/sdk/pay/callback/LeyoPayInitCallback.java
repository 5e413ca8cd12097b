/*
 * Callback contract that reports initialization success, or an error code and message on failure.
 */
package com.vellalia.sdk.pay.callback;

/**
 * Leyo-pay初始化回调接口
 */
public interface LeyoPayInitCallback {
    void onInitSucceed();

    void onInitFailed(String errorCode, String errorMsg);
}
