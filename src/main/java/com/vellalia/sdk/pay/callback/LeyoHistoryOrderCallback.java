/*
 * Callback contract that delivers a JSON array on success, or an error code and message on
 * failure.
 */
package com.vellalia.sdk.pay.callback;

import org.json.JSONArray;

/**
 * 历史订单数据回调接口
 */
public interface LeyoHistoryOrderCallback {
    void onSuccess(JSONArray jsonArray);
    void onFailed(String errorCode, String errorMsg);
}
