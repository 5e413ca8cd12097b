/*
 * Runs the SDK login flow. login picks a path by type: types 1 and 2 may reuse a locally stored
 * account, while 3 and 4 always start their provider. Each provider reports back through
 * mLeyoThirdLoginCallback, whose success path calls unifyLogin with a uid and password. unifyLogin
 * builds a JSON body of account and device fields and encrypts it with a key and IV from
 * LeyoHttpParams. It posts the body and, for a status-200 reply, decrypts the data into a
 * LeyoLoginResult. login keeps the type, callback and activity in fields that later callbacks
 * read, so a second call before the first finishes replaces them.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.core.utils.ToastUtils;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录模块
 */
public class LeyoLogin {

    /**
     *  登录方式、状态相关字段
     */
    public static final String LOGIN_TYPE = "login_type";
    /**
     * Prefix keys to which the login type is appended; for example type 2 gives "login_status_2",
     * the per-type server-login flag saved on success.
     */
    public static final String LOGIN_STATUS = "login_status_";
    public static final String LOGIN_UID = "login_uid_";

    /**
     * Set by login and read later by the provider callback, so the type sent to the server is the
     * one from the most recent login call.
     */
    private int mLoginType;//登录类型, 1-游客登录 2-手机号登录 3-微信登录 4-QQ登录

    /**
     * Sent as need_verify_code. Only type 2 sets it: 0 for a stored phone account, 1 when the
     * phone provider must run. Other types send whatever value the field last held, starting at 0.
     */
    private int need_verify_code; // 手机号登录是否需要验证码

    private static LeyoLogin instance;//登录单例实例

    /**
     * The token, the user id and isServerLogin are filled only by a status-200 reply, and logout
     * resets all three.
     */
    private String mLoginToken = ""; //登录token
    private String mLoginUserId = ""; //登录用户id
    private boolean isServerLogin = false; //是否登录服务器

    /**
     * Taken from LeyoCore on each login call and used by the reply handler for preferences, the
     * device id, toasts and dialogs.
     */
    private Activity mActivity; //Activity

    private LeyoLoginCallback mLeyoLoginCallback; //游戏登录回调

    /**
     * what code for handleMsg. The handler below acts only on this value and ignores any other.
     */
    private static final int TIP = 0;// 0-toast提示

    /**
     * Bound to the main looper, so the toast runs on the UI thread whichever thread calls
     * handleMsg.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == TIP){
                String msg = message.getData().getString("msg");
                ToastUtils.getInstance().toast(mActivity, msg);
            }
        }
    };

    /**
     * Creates the shared instance on first use. All login state lives on this one object, so every
     * caller sees the same token and flags.
     */
    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                instance = new LeyoLogin();
            }
        }

        return instance;
    }

    /**
     * 登录
     * @param loginType
     * @param leyoLoginCallback
     */
    public void login(int loginType, LeyoLoginCallback leyoLoginCallback) {
        // These three fields are set before any provider starts, because the provider callbacks
        // and unifyLogin read them later.
        mLoginType = loginType;
        mLeyoLoginCallback = leyoLoginCallback;
        mActivity = LeyoCore.getInstance().getActivity();
        LeyoLogUtil.logI("LeyoLogin login loginType: " + loginType);

        // A type outside 1 to 4 reaches default and does nothing, so neither success nor failure
        // is reported to the game.
        switch (mLoginType){
            case 1:
                // A stored tourist account is reused with its saved uid and password. Otherwise
                // the tourist provider runs and reports through mLeyoThirdLoginCallback.
                if (LeyoTouristLogin.getInstance().isLogin(mActivity)){
                    //已有游客账号, 直接使用本地uid和密码
                    String uid = LeyoTouristLogin.getInstance().getTouristUid(mActivity);
                    String password = LeyoTouristLogin.getInstance().getPassword(mActivity);

                    unifyLogin(mLoginType, uid, password);
                } else {
                    LeyoTouristLogin.getInstance().login(mActivity, mLeyoThirdLoginCallback);
                }
                break;

            case 2:
                // A stored phone account logs in with its saved uid, an empty password and
                // need_verify_code 0. Otherwise the phone provider runs and need_verify_code
                // becomes 1.
                if (LeyoMobileLogin.getInstance().isLogin(mActivity)){

                    need_verify_code = 0;

                    unifyLogin(mLoginType, LeyoMobileLogin.getInstance().getPhoneUid(mActivity), "");
                } else {
                    need_verify_code = 1;

                    LeyoMobileLogin.getInstance().login(mActivity, mLeyoThirdLoginCallback);
                }
                break;

            // Types 3 and 4 have no local account check, so their providers run on every call.
            case 3:
                LeyoWXLogin.getInstance().login(mLeyoThirdLoginCallback);
                break;

            case 4:
                LeyoQQLogin.getInstance().login(mLeyoThirdLoginCallback);
                break;

            default:
                break;
        }
    }

    /**
     * 第三方登录回调
     */
    private final LeyoThirdLoginCallback mLeyoThirdLoginCallback = new LeyoThirdLoginCallback() {
        @Override
        public void onLoginSuccess(String uid, String password) {
            // Reads mLoginType at reply time rather than a value captured at call time, so the
            // type is the one from the latest login call.
            unifyLogin(mLoginType, uid, password);
        }

        @Override
        public void onLoginFailed(String code, String msg) {
            //登录失败, 回调code、msg
            loginFail(code, msg);
        }
    };

    /**
     * 统一登录
     * @param loginType
     * @param uid
     */
    private void unifyLogin(int loginType, String uid, String password) {

        // The uid reaches LeyoGameServerLogin before the init check, so it is set even when the
        // login is rejected just below.
        LeyoGameServerLogin.getInstance().setUid(uid);

        boolean isInit = LeyoCore.getInstance().isInitSDK();
        // If the SDK is not initialized, this reports "-1" and sends no request.
        if (!isInit) {
            LeyoLogUtil.logE("LeyoLogin login: SDK not initialized");
            loginFail("-1", "sdk not initialized");
            return;
        }

        try {
            // Every type sends the same field set. verify_code comes from LeyoLoginView whatever
            // the type, and a stored phone account sends an empty password.
            JSONObject json = new JSONObject();
            json.put("login_type", loginType);
            json.put("uid", uid);
            json.put("password", password);
            json.put("verify_code", LeyoLoginView.getInstance().getCode());
            json.put("need_verify_code", need_verify_code);
            json.put("oaid", LeyoCore.getInstance().getOaid());
            String androidid = IDUtil.getAndroidId(mActivity);
            json.put("androidid", androidid);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("sysVersion", Build.VERSION.RELEASE);
            String ua = LeyoCore.getInstance().getUserAgent();
            json.put("ua", ua);
            json.put("package", mActivity.getPackageName());


            // The reply handler captures this key and IV and decrypts the data with the same pair
            // that encrypted this body.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap header = LeyoHttpParams.getHeaders("LeyoLogin", aesKey, iv);
            String params = json.toString();
            String body = LeyoHttpParams.getBody(params, aesKey, iv);

            // The outcome reaches the game only through loginSucc or loginFail, called from this
            // callback; unifyLogin itself returns nothing.
            NetManager.getInstance(mActivity).doPostWithJson("https://data.vendor-api.example/api/v2.Oauth/login", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoLogin unifyLogin onReqSuccess\n" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);

                        // status and message are read straight from the reply JSON. Only the data
                        // of a status-200 reply goes through decryptData.
                        int status = resultJson.getInt("status");
                        if (status == 200) {
                            String dataJson = LeyoHttpParams.decryptData(resultJson, aesKey, iv);

                            LeyoLoginResult loginResult = new LeyoLoginResult();
                            JSONObject data = new JSONObject(dataJson);

                            //登录token
                            mLoginToken = data.getString("token");
                            //登录用户id
                            mLoginUserId = data.getString("userid");
                            //当前时间戳
                            long curTime = data.getLong("cur_time");
                            //内购开关
                            int isOpen = data.getInt("is_open");
                            //用户状态
                            int userStatus = data.getInt("status");
                            //创建时间
                            String createDate = data.getString("create_date");
                            // Token, userid, cur_time, is_open, status, create_date, create_time
                            // and isRegisterUser are required. A missing one throws, and the
                            // catch logs it and reports "-1". The fields below are optional and
                            // guarded by has().
                            long createTime = data.getLong("create_time");

                            //是否为注册用户 1是注册用户
                            int isRegisterUser = data.getInt("isRegisterUser");

                            // Each optional field is copied only when present, so an absent one
                            // leaves its setter on the result uncalled.
                            if (data.has("media_id")) {
                                loginResult.setMediaId(data.getInt("media_id"));
                            }

                            if (data.has("advertiser_id")) {
                                loginResult.setAdvertiserId(data.getString("advertiser_id"));
                            }

                            if (data.has("campaign_id")) {
                                loginResult.setCampaignId(data.getString("campaign_id"));
                            }

                            if (data.has("aid")) {
                                loginResult.setAid(data.getString("aid"));
                            }

                            if (data.has("creative_id")) {
                                loginResult.setCreativeId(data.getString("creative_id"));
                            }

                            if (data.has("mid")) {
                                loginResult.setMid(data.getJSONArray("mid"));
                            }


                            // State is saved before the game callback runs, so isLogin, the
                            // preferences and LeyoGameServerLogin already reflect the login when
                            // onLoginSuccess is called.
                            isServerLogin = true; //是否登录服务器

                            //保存登录type
                            SPUtil.setIntSP(mActivity, LOGIN_TYPE, loginType);
                            // For example, loginType 3 stores true under "login_status_3". Flags
                            // saved for other types are not touched, so more than one can be true
                            // at once.
                            SPUtil.setBooleanSP(mActivity, LOGIN_STATUS + loginType, isServerLogin);

                            // Only for type 2 are the uid and the status also written under
                            // LeyoMobileLogin's own keys.
                            if (loginType == 2) {
                                SPUtil.setStringSP(mActivity, LeyoMobileLogin.LEYO_PHONE_LOGIN_UID, uid);
                                SPUtil.setBooleanSP(mActivity, LeyoMobileLogin.LEYO_PHONE_LOGIN_STATUS, isServerLogin);
                            }

                            LeyoGameServerLogin.getInstance().setLoginStatus(isServerLogin);
                            LeyoGameServerLogin.getInstance().setLoginUserId(mLoginUserId);

                            loginResult.setLoginType(loginType);
                            loginResult.setStatus(userStatus);
                            loginResult.setUid(uid);
                            loginResult.setUserId(mLoginUserId);
                            loginResult.setCreateDate(createDate);
                            loginResult.setCreateTime(createTime);
                            loginResult.setPurchaseSwitch(isOpen);
                            loginResult.setRegisterUser(isRegisterUser == 1);
                            loginResult.setToken(mLoginToken);
                            loginResult.setCruTime(curTime);

                            //登录成功, 回调loginResult(LeyoLoginResult)
                            loginSucc(loginResult);

                            // The tip dialog is shown only after the game's onLoginSuccess has
                            // returned without throwing.
                            LeyoTipDialog.getInstance().show(mActivity, "登录", "登录成功\nuserId: " + mLoginUserId);
                        }else if (status == 7000) {
                            // Status 7000 opens the login-limit view and calls neither loginSucc
                            // nor loginFail, so the game gets no callback for this reply.
                            LeyoLoginLimitView.getInstance().showView();
                        }else {
                            // Any other status is toasted through the main-thread handler and also
                            // reported with the status as the code; for example, status 500 gives
                            // code "500". A reply without "message" throws here and ends in the
                            // catch below.
                            handleMsg(TIP, String.valueOf(status), resultJson.getString("message"));

                            //登录失败, 回调code、msg
                            loginFail(String.valueOf(status), resultJson.getString("message"));
                        }
                    } catch (Exception e) {
                        // Any exception here is logged and reported as "-1", including one thrown
                        // from the game's success callback.
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoLogin unifyLogin Exception\n" + e.getMessage());
                        loginFail("-1", e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Every transport failure is reported with the fixed code "404", whatever its
                    // cause, and errorMsg as the message.
                    LeyoLogUtil.logE("LeyoLogin unifyLogin onReqFailed\n" + errorMsg);

                    //登录失败, 回调code、msg
                    loginFail("404", errorMsg);
                }
            });

        } catch (Exception e){
            // An exception while building or sending the request is only printed. Neither
            // loginSucc nor loginFail is called for it.
            e.printStackTrace();
        }
    }


    /**
     * 处理消息
     */
    private void handleMsg(int what, String code, String msg) {
        // The code is put in the bundle too, but the handler reads only "msg".
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("msg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * 登录成功, 回调登录结果
     */
    private void loginSucc(LeyoLoginResult loginResult) {
        // With no callback set, the result is dropped and nothing else happens; loginFail behaves
        // the same way.
        if (mLeyoLoginCallback != null) {
            mLeyoLoginCallback.onLoginSuccess(loginResult);
        }
    }

    /**
     * 登录失败, 回调code、msg
     * @param code
     * @param msg
     */
    private void loginFail(String code, String msg) {
        if (mLeyoLoginCallback != null) {
            mLeyoLoginCallback.onLoginFailed(code, msg);
        }
    }

    /**
     * 是否是登录状态
     * @return
     */
    public boolean isLogin() {
        // True only after a status-200 reply in this process. The saved LOGIN_STATUS flags are not
        // read back here.
        return isServerLogin;
    }

    /**
     * Empty string until a login succeeds, and again after logout.
     */
    public String getLoginToken() {
        return mLoginToken;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    /**
     * 退出登录
     * @param activity
     */
    public void logout(Activity activity) {
        // Dispatch follows the saved type. Only types 1 and 2 have a provider logout. Token, user
        // id and the login flags are reset here.
        int loginType = SPUtil.getIntSP(activity, LOGIN_TYPE);
        // The type comes from preferences rather than mLoginType, so it reflects the last
        // successful login even if login never ran in this process.
        switch (loginType){
            case 1:
                LeyoTouristLogin.getInstance().logout(activity);
                break;

            case 2:
                LeyoMobileLogin.getInstance().logout(activity);
                break;

            default:
                break;
        }

        // The type is reset to 0, which matches no case above, so a second logout calls no
        // provider. The per-type LOGIN_STATUS flags keep their values.
        SPUtil.setIntSP(activity, LOGIN_TYPE, 0);
        mLoginToken = "";
        mLoginUserId = "";
        isServerLogin = false;
        LeyoGameServerLogin.getInstance().setLoginStatus(false);
    }
}
