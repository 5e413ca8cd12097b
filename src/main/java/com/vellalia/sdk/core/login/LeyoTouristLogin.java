/*
 * Creates a guest account on a server, keyed by the device's Android ID, and keeps the returned
 * account id and password in shared preferences. login builds a JSON request and encrypts it with
 * an AES key and IV taken from LeyoHttpParams. It posts the request through NetManager, and in the
 * asynchronous reply it decrypts the data with the same key and IV, stores the login flag, uid and
 * password, and then calls the callback. isLogin, getTouristUid and getPassword only read those
 * stored values, and logout clears only the flag.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 游客登录类
 * <p>
 * LeyoTouristLogin.getInstance().isLogin(this);//判断是否登录
 * LeyoTouristLogin.getInstance().login(this, new LeyoThirdLoginCallback() {//登录
 *
 * @Override public void onLoginSuccess(String touristUid, String touristPwd) {//游客id
 * }
 * @Override public void onLoginFailed(String status, String msg) {//登录失败
 * }
 * });
 * <p>
 */
public class LeyoTouristLogin {
    /**
     * Shared instance, created by getInstance the first time it finds this field null.
     */
    private static LeyoTouristLogin instance;
    private Activity mActivity;
    /**
     * Preference keys written by login and read back by the getters; renaming one makes values
     * already stored under the old key unreachable.
     */
    public static final String LEYO_TOURIST_LOGIN_STATUS = "leyo_tourist_login_status";//游客登录状态
    public static final String LEYO_TOURIST_LOGIN_UID = "leyo_tourist_login_uid";//游客登录uid
    public static final String LEYO_TOURIST_LOGIN_PASSWORD = "leyo_tourist_login_password";//游客登录密码

    public static LeyoTouristLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoTouristLogin.class) {
                instance = new LeyoTouristLogin();
            }
        }
        return instance;
    }

    /**
     * 登录
     */
    public void login(Activity activity, LeyoThirdLoginCallback callback) {
        // Kept in a field because the asynchronous reply uses it to write preferences; every login
        // call replaces it.
        mActivity = activity;
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("device_id", IDUtil.getAndroidId(mActivity));
            LeyoLogUtil.logI("LeyoLogin login jsonParams: " + jsonParams);

            // The key and IV are fetched once and captured by the callback below, because the
            // response data must be decrypted with the same pair that encrypted the request body.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("LeyoTouristLogin", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonParams.toString(), aesKey, iv);
            NetManager.getInstance(mActivity).doPostWithJson("https://api.sdk.example/api/v2.Oauth/create_account", body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoTouristLogin login onReqSuccess\n" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // Only the outer status decides the branch; a status of 200 is the only
                        // case where encrypted data is read and decrypted.
                        int status = result.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(result, aesKey, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            String accountId = jsonObject.getString("account_id");
                            String password = jsonObject.getString("password");
                            //保存游客登录信息
                            SPUtil.setBooleanSP(mActivity, LEYO_TOURIST_LOGIN_STATUS, true);
                            // The flag, uid and password are all stored before the callback runs,
                            // so a callback that calls isLogin or getTouristUid already sees the
                            // new values.
                            SPUtil.setStringSP(mActivity, LEYO_TOURIST_LOGIN_UID, accountId);
                            SPUtil.setStringSP(mActivity, LEYO_TOURIST_LOGIN_PASSWORD, password);
                            if (callback != null) {
                                //返回登录信息
                                callback.onLoginSuccess(accountId, password);
                            }
                        } else {
                            // A non-200 reply is passed on with the status as text, so 500 arrives
                            // as "500", together with the outer message field.
                            if (callback != null) {
                                //返回登录错误原因
                                callback.onLoginFailed(String.valueOf(status), result.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // A parse or decrypt failure, including a missing account_id, password or
                        // message key, is reported with the fixed status "-1" and the exception
                        // message.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onLoginFailed("-1", e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errString) {
                    // Every transport failure is reported with the fixed status "404", whatever
                    // the actual cause was.
                    LeyoLogUtil.logE("LeyoTouristLogin login onReqFailed\n" + errString);
                    if (callback != null) {
                        //返回登录错误原因
                        callback.onLoginFailed("404", errString);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request are only logged here; the callback is not
            // invoked on this path.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoTouristLogin login Exception\n" + e.getMessage());
        }
    }

    /**
     * 是否已登录
     */
    public boolean isLogin(Activity activity) {
        // True after a successful login and until logout sets the flag back to false.
        return SPUtil.getBooleanSP(activity, LEYO_TOURIST_LOGIN_STATUS);
    }

    /**
     * 获取游客uid
     */
    public String getTouristUid(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_TOURIST_LOGIN_UID);
    }

    /**
     * 获取游客登录密码
     */
    public String getPassword(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_TOURIST_LOGIN_PASSWORD);
    }

    /**
     * 退出登录
     */
    public void logout(Activity activity) {
        // Only the flag is reset; the uid and password stay stored, so getTouristUid and
        // getPassword still return them after logout.
        SPUtil.setBooleanSP(activity, LEYO_TOURIST_LOGIN_STATUS, false);
    }
}
