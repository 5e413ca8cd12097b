package com.vellalia.sdk.core.gameData.callback;

import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;

import java.util.List;

/**
 * Result of a share platform list request. Success passes the list of SharePlatformItem entries.
 */
public interface LeyoSocialListCallback {
    /**
     * 数据请求成功
     * @param socialList 分享平台列表
     */
    void onSuccess(List<SharePlatformItem> socialList);

    /**
     * 数据请求失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
