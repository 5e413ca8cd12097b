package com.vellalia.sdk.core.gameData.callback;

/**
 * Result of a timestamp request. Success passes the timestamp as a long.
 */
public interface LeyoTimestampCallback {
    /**
     * 获取时间戳成功
     * @param timestamp 时间戳
     */
    void onSuccess(long timestamp);

    /**
     * 获取时间戳失败
     * @param errCode 错误码
     * @param errMsg 错误消息
     */
    void onFailed(String errCode, String errMsg);
}
