package com.vellalia.sdk.core.binding.callback;

import com.vellalia.sdk.core.binding.bean.LeyoAccountBindingResult;

/**
 * Result of a phone binding query, bind or change. Failure carries an error code and message.
 */
public interface LeyoAccountBindingCallback {
    /**
     * 成功
     * @param result 绑定信息
     */
    void onSuccess(LeyoAccountBindingResult result);

    /**
     * 失败
     * @param code 错误码
     * @param message 错误信息
     */
    void onFailed(String code, String message);
}
