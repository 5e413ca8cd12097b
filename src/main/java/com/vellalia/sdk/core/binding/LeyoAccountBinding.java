/*
 * Sends the three phone-binding requests for the current tourist account: query the binding, bind
 * a phone, and change the bound phone. Each method follows the same sequence. It requires LeyoCore
 * to be initialized, reads the tourist uid for LeyoCore's stored Activity, and builds a JSON body.
 * It then encrypts the body with the AES key and IV read from LeyoHttpParams and posts it with
 * matching headers through NetManager. A response payload is decrypted with that same key and IV,
 * and only when the outer status is 200. Outcomes go to the caller through bindSucc or bindFail,
 * both of which skip a null callback.
 */
package com.vellalia.sdk.core.binding;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.binding.bean.LeyoAccountBindingResult;
import com.vellalia.sdk.core.binding.bean.LeyoChangePhoneParam;
import com.vellalia.sdk.core.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoTouristLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description: 账号绑定
 */
public class LeyoAccountBinding {

    private static LeyoAccountBinding instance;
    /**
     * Returns the shared instance and creates it on first use. The constructor is public, so
     * separate instances can still be built directly.
     */
    public static LeyoAccountBinding getInstance() {
        if (instance == null) {
            synchronized (LeyoAccountBinding.class) {
                instance = new LeyoAccountBinding();
            }
        }
        return instance;
    }


    public LeyoAccountBinding() {

    }

    /**
     * 查询绑定关系
     * @param callback  回调函数
     */
    public void queryPhoneBind(final LeyoAccountBindingCallback callback) {
        // When LeyoCore has not finished initSDK, the request fails with "-1" before any network
        // work is done.
        if (!LeyoCore.getInstance().isInitSDK()){
            LeyoLogUtil.logE("LeyoAccountBinding queryPhoneBind: SDK not initialized");
            bindFail("-1", "sdk not initialized", callback);
            return;
        }
        try {
            final Activity activity = LeyoCore.getInstance().getActivity();
            // The uid comes from the tourist login stored for this Activity. An empty or null uid
            // fails locally without sending a request.
            String uid = LeyoTouristLogin.getInstance().getTouristUid(activity);
            if (TextUtils.isEmpty(uid)) {
                bindFail("-1", "游客账号id为空", callback);
                return;
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // The key and IV are kept in final locals so that onReqSuccess decrypts with exactly
            // the pair used to encrypt and sign this request.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            // The action name passed to getHeaders differs for each request: "queryPhoneBind",
            // "bindPhone" or "changePhone".
            HashMap headers = LeyoHttpParams.getHeaders("queryPhoneBind", aesKey, iv);
            String reqBody = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://api.sdk.example/api/v2.Oauth/query_phone_bind", reqBody, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoAccountBinding queryPhoneBind onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        // The status is read from the plain outer JSON. Only 200 leads to
                        // decryption. Any other status and the server's message become the
                        // failure, so status 403 gives the code "403".
                        int status = data.getInt("status");
                        if (status == 200) {
                            String decryptData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            JSONObject dataJson = new JSONObject(decryptData);
                            String phone = dataJson.getString("phone");
                            // An is_bind of 1 means the phone is bound. Any other value still
                            // reaches onSuccess with isBind false, so an unbound account is
                            // reported as a successful query.
                            int isBind = dataJson.getInt("is_bind");
                            LeyoAccountBindingResult bindingResult = new LeyoAccountBindingResult(isBind == 1, uid, phone);
                            bindSucc(callback, bindingResult);
                        } else {
                            String message = data.getString("message");
                            bindFail(String.valueOf(status), message, callback);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        bindFail("-1", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoAccountBinding queryPhoneBind onReqFailed\n" + errorMsg);
                    // Transport failures always use the fixed code "404", whatever the underlying
                    // error was.
                    bindFail("404", errorMsg, callback);
                }
            });
        }
        catch (Exception e) {
            // An exception thrown while building or posting the request is only printed, and the
            // callback is not called in that case.
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机号
     * @param callback  回调函数
     */
    public void bindPhone(String phone, final LeyoAccountBindingCallback callback) {
        // The verification code is not a parameter: it is read from LeyoMobileBindingView.getCode.
        // The dialog's confirm button therefore has to store it before this runs.
        if (!LeyoCore.getInstance().isInitSDK()){
            LeyoLogUtil.logE("LeyoAccountBinding bindPhone: SDK not initialized");
            bindFail("-1", "sdk not initialized", callback);
            return;
        }
        try {
            final Activity activity = LeyoCore.getInstance().getActivity();
            String uid = LeyoTouristLogin.getInstance().getTouristUid(activity);
            if (TextUtils.isEmpty(uid)) {
                bindFail("-1", "游客账号id为空", callback);
                return;
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("bind_type", "2");
            jsonObject.put("phone", phone);
            jsonObject.put("verify_code", LeyoMobileBindingView.getInstance().getCode());
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap headers = LeyoHttpParams.getHeaders("bindPhone", aesKey, iv);
            String reqBody = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://api.sdk.example/api/v2.Oauth/bind_phone", reqBody, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoAccountBinding bindPhone onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            String decryptData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            JSONObject dataJson = new JSONObject(decryptData);
                            int isBind = dataJson.getInt("is_bind");
                            // A 200 response whose is_bind is not 1 is still a failure, reported
                            // as "-1". On success, the result carries the phone argument rather
                            // than a number returned by the server.
                            if (isBind == 1) {
                                LeyoAccountBindingResult bindingResult = new LeyoAccountBindingResult(true, uid, phone);
                                bindSucc(callback, bindingResult);
                            } else {
                                bindFail("-1", "绑定失败", callback);
                            }
                        } else {
                            String message = data.getString("message");
                            bindFail(String.valueOf(status), message, callback);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        bindFail("-1", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoAccountBinding bindPhone onReqFailed\n" + errorMsg);
                    bindFail("404", errorMsg, callback);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 换绑手机号
     * @param callback  回调函数
     */
    public void changePhone(LeyoChangePhoneParam param, final LeyoAccountBindingCallback callback) {
        // Applies the same init check as the other requests. A null param then fails with "-101"
        // before the uid is read.
        if (!LeyoCore.getInstance().isInitSDK()){
            LeyoLogUtil.logE("LeyoAccountBinding bindPhone: SDK not initialized");
            bindFail("-1", "sdk not initialized", callback);
            return;
        }
        if (param == null) {
            bindFail("-101", "param is null", callback);
            return;
        }
        try {
            final Activity activity = LeyoCore.getInstance().getActivity();
            String uid = LeyoTouristLogin.getInstance().getTouristUid(activity);
            if (TextUtils.isEmpty(uid)) {
                bindFail("-1", "游客账号id为空", callback);
                return;
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // The old and new numbers are sent with their own verification codes in one request,
            // and no format check is done on them here.
            jsonObject.put("before_code", param.oldCode);
            jsonObject.put("after_code", param.newCode);
            jsonObject.put("before_phone", param.oldPhoneNumber);
            jsonObject.put("after_phone", param.newPhoneNumber);
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap headers = LeyoHttpParams.getHeaders("changePhone", aesKey, iv);
            String reqBody = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://api.sdk.example/api/v2.Oauth/change_phone", reqBody, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoAccountBinding changePhone onReqSuccess\n" + result);
                    try {
                        JSONObject data = new JSONObject(result);
                        int status = data.getInt("status");
                        if (status == 200) {
                            String decryptData = LeyoHttpParams.decryptData(data, aesKey, iv);
                            JSONObject dataJson = new JSONObject(decryptData);
                            // This response uses is_change rather than is_bind, and 1 means
                            // success. The result reports param.newPhoneNumber as the bound phone.
                            int isChange = dataJson.getInt("is_change");
                            if (isChange == 1) {
                                LeyoAccountBindingResult bindingResult = new LeyoAccountBindingResult(true, uid, param.newPhoneNumber);
                                bindSucc(callback, bindingResult);
                            } else {
                                bindFail("-1", "换绑失败", callback);
                            }
                        } else {
                            String message = data.getString("message");
                            bindFail(String.valueOf(status), message, callback);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        bindFail("-1", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoAccountBinding changePhone onReqFailed\n" + errorMsg);
                    bindFail("404", errorMsg, callback);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback makes a successful outcome silent.
     */
    private void bindSucc(LeyoAccountBindingCallback callback, LeyoAccountBindingResult bindingResult) {
        if (callback != null) {
            callback.onSuccess(bindingResult);
        }
    }

    /**
     * Codes reaching here are "-1" for local, parse or rejection failures, "-101" for a null
     * param, "404" for transport errors, and otherwise the server's status as text.
     */
    private void bindFail(String code, String message, LeyoAccountBindingCallback callback) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }
}
