package com.vellalia.sdk.pay.callback;

/**
 * 订单支付结果回调接口
 */
public interface OrderResultCallback {
    /**
     * @param status  1 paid, 2 processing, 5 cancelled by the user, anything else failed
     * @param msg     the server's message
     * @param orderId the server's order id, or the requested one when no reply was read
     */
    void orderResult(int status, String msg, String orderId);
}
