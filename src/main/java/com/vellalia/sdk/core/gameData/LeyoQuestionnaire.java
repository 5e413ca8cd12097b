/*
 * Fetches the logged-in user's questionnaire list and submits answers, both as encrypted JSON POST
 * requests. Each public method first checks login state and builds a body with uid and user_id. It
 * then takes a fresh AES key and IV from LeyoHttpParams that encrypt the headers and body and
 * later decrypt the reply. Outcomes reach the caller only through the supplied callback, and
 * failures go through private helpers that log first. Error codes are strings: "-2" means not
 * logged in, "-101" means a null param, "-1" means a local or parse error, "404" means a transport
 * failure, and any other code is the server status.
 */
package com.vellalia.sdk.core.gameData;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.gameData.bean.LeyoQuestionnaireAnswerItem;
import com.vellalia.sdk.core.gameData.bean.LeyoQuestionnaireParam;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireListCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireSubmitCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeyoQuestionnaire {//功能性问卷
    /**
     * Lazily created shared instance; the class keeps no other state.
     */
    private static LeyoQuestionnaire instance;

    public static LeyoQuestionnaire getInstance() {
        if (instance == null){
            synchronized (LeyoQuestionnaire.class){
                instance = new LeyoQuestionnaire();
            }
        }
        return instance;
    }

    //region public methods
    public void getQuestionnaireList(LeyoQuestionnaireListCallback callback){
        // The login check runs before anything is built, so no request goes out without uid and
        // user_id.
        if (!LeyoGameServerLogin.getInstance().isLogin()){
            getQuestionnaireListFail("-2", "user not login", callback);
            return;
        }
        try {
            JSONObject paramObj = new JSONObject();
            paramObj.put("uid", LeyoGameServerLogin.getInstance().getUid());
            paramObj.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            // The key and IV are taken once per request and captured by the anonymous handler,
            // because the reply must be decrypted with the same pair that encrypted the body.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap headerMap = LeyoHttpParams.getHeaders("getQuestionnaireList", aesKey, iv);
            String params = LeyoHttpParams.getBody(paramObj.toString(), aesKey, iv);
            // The request runs asynchronously through NetManager, bound to the core activity, so
            // this method returns before either handler runs.
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.sdk-host.example/api/v2.Game/questionnaireList", params, headerMap, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Any status other than 200 becomes the error code, with the server's
                        // message and no decryption; for example, status 401 reaches the caller as
                        // "401".
                        if (status != 200) {
                            getQuestionnaireListFail(String.valueOf(status), jsonObject.getString("message"), callback);
                            return;
                        }
                        String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                        LeyoLogUtil.logI("LeyoQuestionnaire getQuestionnaireList decrypt\n" + decryptData);
                        // The decrypted text must be a JSON array; any other shape throws and is
                        // reported as "-1" with the parser's message.
                        JSONArray questionnaireList = new JSONArray(decryptData);
                        if (callback != null){
                            callback.onSuccess(questionnaireList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getQuestionnaireListFail("-1", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Every transport failure is reported with the fixed code "404", whatever the
                    // real cause.
                    getQuestionnaireListFail("404", errorMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitQuestionnaire(LeyoQuestionnaireParam param, LeyoQuestionnaireSubmitCallback callback){
        // A null param is rejected before the login check, so it yields "-101" even when nobody is
        // logged in.
        if (param == null) {
            submitQuestionnaireFail("-101", "param is null", callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()){
            submitQuestionnaireFail("-2", "user not login", callback);
            return;
        }
        try {
            JSONArray answerArr = new JSONArray();
            // Each answer becomes one object, so question 3 with options [1,2] and no text gives
            // {"question_id":3,"answers_id":[1,2],"content":[]}; a null mAnswers throws here and
            // ends in the "-1" path below.
            for (LeyoQuestionnaireAnswerItem item: param.mAnswers) {
                JSONObject answerItemObj = new JSONObject();
                answerItemObj.put("question_id", item.questionId);
                JSONArray answersIdArr = new JSONArray();
                // Null option or text lists are sent as empty arrays, so both keys are always
                // present.
                if (item.answersId != null) {
                    for (Integer answerId: item.answersId) {
                        answersIdArr.put(answerId);
                    }
                }
                answerItemObj.put("answers_id", answersIdArr);
                JSONArray contentArr = new JSONArray();
                if (item.content != null) {
                    for (String content: item.content) {
                        contentArr.put(content);
                    }
                }
                answerItemObj.put("content", contentArr);
                answerArr.put(answerItemObj);
            }
            JSONObject paramObj = new JSONObject();
            paramObj.put("uid", LeyoGameServerLogin.getInstance().getUid());
            paramObj.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // A Builder that never set the id sends 0 here.
            paramObj.put("questionnaire_id", param.mQuestionnaireId);
            paramObj.put("answers", answerArr);

            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap headerMap = LeyoHttpParams.getHeaders("getQuestionnaireList", aesKey, iv);
            String params = LeyoHttpParams.getBody(paramObj.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.sdk-host.example/api/v2.Game/questionnaireSubmit", params, headerMap, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status != 200) {
                            submitQuestionnaireFail(String.valueOf(status), jsonObject.getString("message"), callback);
                            return;
                        }
                        String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                        LeyoLogUtil.logI("LeyoQuestionnaire submitQuestionnaire decrypt\n" + decryptData);
                        JSONObject decryptObj = new JSONObject(decryptData);
                        // The decrypted object must hold success true; false falls through to the
                        // generic "-1" failure, and a missing key throws into the catch as "-1".
                        if (decryptObj.getBoolean("success")) {
                            if (callback != null){
                                callback.onSuccess();
                                return;
                            }
                        }
                        submitQuestionnaireFail("-1", "提交失败", callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        submitQuestionnaireFail("-1", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    submitQuestionnaireFail("404", errorMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            submitQuestionnaireFail("-1", e.getMessage(), callback);
        }
    }
    //endregion

    //region private methods
    private void getQuestionnaireListFail(String errCode, String errMsg, LeyoQuestionnaireListCallback callback){
        // Shared failure path for the list request: it logs at error level, then forwards code and
        // message only when a callback was given, so a null callback is accepted.
        LeyoLogUtil.logE("LeyoQuestionnaire getQuestionnaireListFail: " + errMsg);
        if (callback != null) {
            callback.onFailed(errCode, errMsg);
        }
    }

    /**
     * Same contract as the list helper, for submission results.
     */
    private void submitQuestionnaireFail(String errCode, String errMsg, LeyoQuestionnaireSubmitCallback callback){
        LeyoLogUtil.logE("LeyoQuestionnaire submitQuestionnaireFail: " + errMsg);
        if (callback != null) {
            callback.onFailed(errCode, errMsg);
        }
    }
    //endregion
}
