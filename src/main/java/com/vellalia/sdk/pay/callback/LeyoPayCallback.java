package com.vellalia.sdk.pay.callback;

/**
 * 支付回调接口
 */
public interface LeyoPayCallback {
    /**
     * 支付成功
     *
     * @param productId 商品id
     * @param orderId   订单id
     */
    void paySucceed(String productId, String orderId);

    /**
     * 支付失败
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void payFailed(String errorCode, String errorMsg);

    /**
     * 支付取消
     */
    void payCancel();
}
