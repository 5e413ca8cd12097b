package com.vellalia.sdk.pay.callback;

/**
 * 支付弹框操作回调接口
 */
public interface PayDialogCallback {
    /**
     * @param providerType 0 closed or cancelled, 2 Alipay, 7 WeChat (sent as pay_type)
     */
    void onPayOperation(int providerType);
}
