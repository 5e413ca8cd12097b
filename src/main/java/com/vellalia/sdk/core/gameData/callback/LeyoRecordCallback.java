package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;

/**
 * Result of a record query. Success delivers the data as a LeyoRecordBean.
 */
public interface LeyoRecordCallback {
    /**
     * 数据查询成功
     * @param recordBean 用户数据
     */
    void onSuccess(LeyoRecordBean recordBean);

    /**
     * 数据查询失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
