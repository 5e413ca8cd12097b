package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoParams;

/**
 * Result of a channel parameter query. Success delivers a LeyoParams object.
 */
public interface LeyoParamsCallback {
    /**
     * 数据查询成功
     * @param params 渠道参数
     */
    void onSuccess(LeyoParams params);

    /**
     * 数据查询失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
