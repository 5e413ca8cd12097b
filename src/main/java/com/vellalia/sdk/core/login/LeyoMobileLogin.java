/*
 * Handles phone login. getCode posts an encrypted send-code request, while login reports success
 * with the phone number held by LeyoLoginView. The callback given to login is stored and used by
 * loginSucc and loginFail. A saved boolean flag backs isLogin, and logout clears it.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoMobileLogin {

    private static LeyoMobileLogin instance;
    public static final String LEYO_PHONE_LOGIN_STATUS = "leyo_phone_login_status";
    public static final String LEYO_PHONE_LOGIN_UID = "leyo_phone_login_uid";

    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;
    private Activity mActivity;

    public static LeyoMobileLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoMobileLogin.class) {
                instance = new LeyoMobileLogin();
            }
        }
        return instance;
    }

    /**
     * Builds a JSON body holding the phone number and fetches a key and IV. It hands the same pair
     * to LeyoHttpParams for both the headers, tagged "getCode", and the encoded body. The server
     * reply is only logged and nothing returns to the caller; any exception while building the
     * request is printed and dropped.
     */
    public void getCode(Activity activity, String mobile) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", mobile);
            String aesKey = LeyoHttpParams.getAesKey();
            String aesIv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("getCode", aesKey, aesIv);
            String body = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, aesIv);
            NetManager.getInstance(activity).doPostWithJson("https://data.sdk-api.example/api/v2.Oauth/send_code", body, headers, new NetManager.ReqCallBack<String>() {

                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoMobileLogin getCode onReqSuccess\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoMobileLogin getCode onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes no request of its own. It reports success at once with the number last saved by
     * LeyoLoginView and an empty second value.
     */
    public void login(Activity activity, LeyoThirdLoginCallback leyoThirdLoginCallback) {
        this.mActivity = activity;
        this.mLeyoThirdLoginCallback = leyoThirdLoginCallback;
        loginSucc(LeyoLoginView.getInstance().getPhoneNumber());
    }

    private void loginSucc(String phoneNumber) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginSuccess(phoneNumber, "");
        }
    }

    private void loginFail(String errCode, String errMsg) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginFailed(errCode, errMsg);
        }
    }

    /**
     * Reads the saved phone-login flag. logout sets it to false, and none of the code here sets it
     * to true.
     */
    public boolean isLogin(Activity activity) {
        return SPUtil.getBooleanSP(activity, LEYO_PHONE_LOGIN_STATUS);
    }

    public String getPhoneUid(Activity activity) {
        return SPUtil.getStringSP(activity, LEYO_PHONE_LOGIN_UID);
    }

    public void logout(Activity activity) {
        SPUtil.setBooleanSP(activity, LEYO_PHONE_LOGIN_STATUS, false);
    }
}
