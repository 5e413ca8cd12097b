package com.vellalia.sdk.core.gameData.callback;

/**
 * Result of a game server data delete. onFailed receives an error code and message.
 */
public interface LeyoGameServerDataDeleteCallback {
    /**
     * 数据删除成功
     */
    void onSuccess();

    /**
     * 数据删除失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
