/*
 * Wraps the Tencent QQ SDK for login. initSDK must run first to create the Tencent instance. login
 * then restores any cached session, asks the SDK whether it is still valid, and falls back to an
 * interactive login if it is not. Both paths end in loginSucc or loginFail, which report to the
 * stored callback with the open id. The shared listener also receives results routed through
 * onActivityResult, so the host activity has to forward its results there.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoQQLogin {

    private static LeyoQQLogin instance;
    private Tencent mTencent;
    private String mAppid;
    private Activity mActivity;
    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;

    public static LeyoQQLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoQQLogin.class) {
                instance = new LeyoQQLogin();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity, String appid) {
        this.mActivity = activity;
        this.mAppid = appid;
        // The third argument is the file-provider authority, built from the package name: a
        // package com.a.b gives com.a.b.fileprovider.
        this.mTencent = Tencent.createInstance(appid, mActivity.getApplicationContext(), mActivity.getPackageName() +".fileprovider");
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Fails with code -1 if initSDK never ran. When a saved session exists, its openid and token
     * are applied; if the token is still empty afterwards, the session is loaded again into the
     * SDK's session cache.
     */
    public void login(LeyoThirdLoginCallback leyoThirdLoginCallback) {
        this.mLeyoThirdLoginCallback = leyoThirdLoginCallback;
        if (mTencent == null) {
            loginFail("-1", "Tencent SDK not initialized");
            return;
        }
        JSONObject session = mTencent.loadSession(mAppid);
        LeyoLogUtil.logI("LeyoQQLogin session loaded: " + (session != null));
        if (session != null) {
            initOpenidAndToken(session);
            if (TextUtils.isEmpty(mTencent.getAccessToken())) {
                mTencent.initSessionCache(mTencent.loadSession(mAppid));
            }
        }
        // A ret of 0 from checkLogin means the saved token is still valid, so the session is
        // cached and success is reported with no UI. Any other ret, or an error, starts an
        // interactive login with scope "all". Cancel here does nothing, so no callback fires.
        mTencent.checkLogin(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LeyoLogUtil.logI("LeyoQQLogin checkTokenValid onComplete: " + o);
                JSONObject response = (JSONObject) o;
                int ret = response.optInt("ret", -1);
                if (ret == 0) {
                    JSONObject session = mTencent.loadSession(mAppid);
                    mTencent.initSessionCache(session);
                    loginSucc();
                } else {
                    mTencent.login(mActivity, "all", listener);
                }
            }

            @Override
            public void onError(UiError uiError) {
                LeyoLogUtil.logE("LeyoQQLogin onError: " + uiError);
                mTencent.login(mActivity, "all", listener);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int code) {
            }
        });
    }

    /**
     * Used by both the interactive login and onActivityResult. On completion it applies the
     * returned openid and token before reporting success. Errors pass on the SDK error code, and a
     * cancel is reported as -1.
     */
    IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            LeyoLogUtil.logI("LeyoQQLogin onComplete");
            initOpenidAndToken((JSONObject) o);
            loginSucc();
        }

        @Override
        public void onError(UiError uiError) {
            LeyoLogUtil.logE("LeyoQQLogin onError: " + uiError);
            loginFail(String.valueOf(uiError.errorCode), uiError.toString());
        }

        @Override
        public void onCancel() {
            LeyoLogUtil.logV("LeyoQQLogin onCancel");
            loginFail("-1", "user login cancel");
        }

        @Override
        public void onWarning(int code) {
        }
    };

    /**
     * Sets the openid and token only when all three fields are non-empty. A missing field makes
     * getString throw JSONException, which is printed, and the previous values stay in place.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String openid = jsonObject.getString("openid");
            String access_token = jsonObject.getString("access_token");
            String expires_in = jsonObject.getString("expires_in");
            if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)){
                mTencent.setOpenId(openid);
                mTencent.setAccessToken(access_token, expires_in);
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void loginFail(String errCode, String errMsg) {
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginFailed(errCode, errMsg);
        }
    }

    /**
     * Reports the SDK's current open id, with an empty second value.
     */
    private void loginSucc() {
        String openId = mTencent.getOpenId();
        if (mLeyoThirdLoginCallback != null) {
            mLeyoThirdLoginCallback.onLoginSuccess(openId, "");
        }
    }

    public void logout() {
        if (mTencent != null) {
            mTencent.logout(mActivity.getApplicationContext());
        }
    }

    /**
     * Must be called from the host activity's onActivityResult so the SDK can deliver interactive
     * login results to listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
