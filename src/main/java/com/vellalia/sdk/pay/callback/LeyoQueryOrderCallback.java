package com.vellalia.sdk.pay.callback;

/**
 * 查询未消耗订单回调接口
 */
public interface LeyoQueryOrderCallback {
    /**
     * @param data always the JSON text {"data":[...]}; the array is empty on any failure
     */
    void onResult(String data);
}
