package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;

/**
 * Result of a game server data upload. Success returns the uploaded data as a LeyoUploadDataBean.
 */
public interface LeyoGameServerDataUploadCallback {
    /**
     * 数据上传成功
     * @param uploadDataBean 用户数据
     */
    void onSuccess(LeyoUploadDataBean uploadDataBean);

    /**
     * 数据上传失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
