package com.vellalia.sdk.core.gameData.callback;

import org.json.JSONArray;

/**
 * Used by getQuestionnaireList. Failure codes are "-2" for no login, "404" for transport errors,
 * or the server status as text.
 */
public interface LeyoQuestionnaireListCallback {
    /**
     * 获取问卷列表成功
     * @param list 功能性问卷列表
     */
    void onSuccess(JSONArray list);

    /**
     * 获取问卷列表失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
