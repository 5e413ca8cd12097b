package com.vellalia.sdk.core.gameData.callback;

/**
 * Used by submitQuestionnaire. Failure codes include "-101" for a null param, "-2" for no login
 * and "-1" for a rejected submit.
 */
public interface LeyoQuestionnaireSubmitCallback {
    /**
     * 提交问卷成功
     */
    void onSuccess();

    /**
     * 提交问卷失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onFailed(String errCode, String errMsg);
}
