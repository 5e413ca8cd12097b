package com.vellalia.sdk.pay.callback;

/**
 * 获取支付方式回调接口
 */
public interface GetPayWayCallback {
    /**
     * @param payWay -1 none usable, 0 Alipay and WeChat, 1 WeChat only, 2 Alipay only
     */
    void onResult(int payWay);
}
