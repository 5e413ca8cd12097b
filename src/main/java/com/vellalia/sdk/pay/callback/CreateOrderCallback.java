/*
 * Callback contract that reports an order ID on success, or an error code and message on failure.
 */
package com.vellalia.sdk.pay.callback;

/**
 * 创建订单回调接口
 */
public interface CreateOrderCallback {
    void onSucceed(String orderId);

    void onFailed(String errorCode, String errorMsg);
}
