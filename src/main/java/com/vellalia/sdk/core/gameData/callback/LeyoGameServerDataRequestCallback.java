package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;

/**
 * Result of a game server data query. Success delivers the data as a LeyoRequestDataBean.
 */
public interface LeyoGameServerDataRequestCallback {
    /**
     * 数据查询成功
     * @param requestDataBean 用户数据
     */
    void onSuccess(LeyoRequestDataBean requestDataBean);

    /**
     * 数据查询失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
