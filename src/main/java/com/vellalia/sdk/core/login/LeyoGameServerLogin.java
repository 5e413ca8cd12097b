/*
 * Runs the SDK's server login and the online-time report. It collects device identifiers into
 * JSON, has LeyoHttpParams build headers and encrypt the body, and posts it with
 * NetManager.doPostWithJson to the login or lyLogin endpoint. On status 200 it decrypts the reply,
 * keeps the token and user id, sets isServerLogin and reports a LeyoLoginResult. userOnline
 * depends on that state and returns early unless a login has succeeded or setLoginStatus(true) was
 * called. Login replies come back on the main thread through NetManager.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoGameServerLogin {
    private static LeyoGameServerLogin instance = null;
    private Activity mActivity;
    /**
     * Token from the last successful login; empty until then.
     */
    private String mLoginToken = "";
    private String mLoginUserId = "";
    private String mUid = "";

    /**
     * Set true only after a status-200 login reply parses; setLoginStatus can change it later.
     */
    private boolean isServerLogin = false;

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                instance = new LeyoGameServerLogin();
            }
        }
        return instance;
    }

    /**
     * A null param is reported as "-101" and no request is made.
     */
    public void login(LeyoLoginParam param, LeyoLoginCallback callback) {
        if (param == null) {
            LeyoLogUtil.logE("loginParam is null");
            if (callback != null) {
                callback.onLoginFailed("-101", "param is null");
            }
            return;
        }
        unifyLogin(param, callback);
    }

    /**
     * 普通登录
     *
     * @param realNameType
     * @param callback
     */
    public void login(int realNameType, LeyoLoginCallback callback) {
        // Non-union login with a real-name type and no cid.
        LeyoLoginParam param = new LeyoLoginParam.Builder()
                .setRealNameType(realNameType)
                .isUnion(false)
                .build();
        unifyLogin(param, callback);
    }

    /**
     * 联运登录
     *
     * @param callback
     */
    public void lyLogin(String cid, LeyoLoginCallback callback) {
        // Union login with a cid; no real-name type is sent for this kind.
        LeyoLoginParam param = new LeyoLoginParam.Builder()
                .isUnion(true)
                .setCid(cid)
                .build();
        unifyLogin(param, callback);
    }

    /**
     * If the SDK is not initialised, this reports "-1" to callback and sends no request.
     */
    private void unifyLogin(LeyoLoginParam loginParam, LeyoLoginCallback callback) {
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE("LeyoGameServerLogin login: sdk do not init");
            if (callback != null) {
                callback.onLoginFailed("-1", "sdk not initialized");
            }
            return;
        }
        try {
            // The cid is stored in LeyoCore before the request goes out.
            LeyoCore.getInstance().setCid(loginParam.mCid);
            mActivity = LeyoCore.getInstance().getActivity();
            // An empty uid from the param falls back to the device's Android id, and the result is
            // kept in mUid for getUid and the login result.
            mUid = !TextUtils.isEmpty(loginParam.mUid) ? loginParam.mUid : IDUtil.getAndroidId(mActivity);
            boolean isUnion = loginParam.mIsUnion;
            // The tag selects the header signature in getHeaders and labels log lines.
            String tag = isUnion ? "lyLogin" : "Login";

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("uid", mUid);
            bodyJson.put("iccid", IDUtil.getICCID(mActivity));
            bodyJson.put("imsi", IDUtil.getIMSI(mActivity));
            bodyJson.put("androidid", IDUtil.getAndroidId(mActivity));
            bodyJson.put("manufacturer", Build.MANUFACTURER);
            bodyJson.put("brand", Build.BRAND);
            bodyJson.put("model", Build.MODEL);
            bodyJson.put("sysVersion", Build.VERSION.RELEASE);
            bodyJson.put("ua", LeyoCore.getInstance().getUserAgent());
            bodyJson.put("imei", IDUtil.getIMEI(mActivity));
            bodyJson.put("oaid", LeyoCore.getInstance().getOaid());
            bodyJson.put("applog_did", LeyoCore.getInstance().getDid());
            bodyJson.put("package", mActivity.getPackageName());
            if (!isUnion) {
                // realname_type is sent only for non-union logins.
                bodyJson.put("realname_type", loginParam.mRealNameType);
            }
            // The same key and iv encrypt this request and are captured by the callback to decrypt
            // its reply, so each reply is decrypted with the key of its own request.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders(tag, aesKey, iv);
            String body = LeyoHttpParams.getBody(bodyJson.toString(), aesKey, iv);

            String url = isUnion ? "https://data.gameserver.example/api/v2.index/lyLogin"
                    : "https://data.gameserver.example/api/v2.index/login";
            NetManager.getInstance(mActivity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String data) {
                    LeyoLogUtil.logI("LeyoGameServerLogin " + tag + "  onReqSuccess\n" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The outer status in the plain JSON decides the branch; the inner
                        // "status" read later from the decrypted result is a separate value.
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            String result = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                            LeyoLoginResult loginResult = new LeyoLoginResult();
                            JSONObject resultJson = new JSONObject(result);
                            // token, userid, cur_time, is_open, status, create_date, create_time
                            // and isRegisterUser are required. If one is missing, it throws, and
                            // the catch below reports "-1" to callback. The keys checked with has()
                            // are optional.
                            mLoginToken = resultJson.getString("token");
                            mLoginUserId = resultJson.getString("userid");
                            long curTime = resultJson.getLong("cur_time");
                            int isOpen = resultJson.getInt("is_open");
                            int loginStatus = resultJson.getInt("status");
                            String createDate = resultJson.getString("create_date");
                            long createTime = resultJson.getLong("create_time");
                            int isRegisterUser = resultJson.getInt("isRegisterUser");
                            if (resultJson.has("media_id")) {
                                loginResult.setMediaId(resultJson.getInt("media_id"));
                            }
                            if (resultJson.has("advertiser_id")) {
                                loginResult.setAdvertiserId(resultJson.getString("advertiser_id"));
                            }
                            if (resultJson.has("campaign_id")) {
                                loginResult.setCampaignId(resultJson.getString("campaign_id"));
                            }
                            if (resultJson.has("aid")) {
                                loginResult.setAid(resultJson.getString("aid"));
                            }
                            if (resultJson.has("creative_id")) {
                                loginResult.setCreativeId(resultJson.getString("creative_id"));
                            }
                            if (resultJson.has("mid")) {
                                loginResult.setMid(resultJson.getJSONArray("mid"));
                            }
                            // The login state is set even when callback is null.
                            isServerLogin = true;
                            if (callback != null) {
                                // Server logins always report login type 1.
                                loginResult.setLoginType(1);
                                loginResult.setStatus(loginStatus);
                                loginResult.setUid(mUid);
                                loginResult.setUserId(mLoginUserId);
                                loginResult.setCreateDate(createDate);
                                loginResult.setCreateTime(createTime);
                                loginResult.setPurchaseSwitch(isOpen);
                                // Only isRegisterUser == 1 counts as a registered user; 0 or any
                                // other value gives false.
                                loginResult.setRegisterUser(isRegisterUser == 1);
                                loginResult.setToken(mLoginToken);
                                loginResult.setCruTime(curTime);
                                callback.onLoginSuccess(loginResult);
                            }
                            // The tip dialog is shown after callback returns.
                            LeyoTipDialog.getInstance().show(mActivity, "登录", (isUnion ? "联运登录成功" : "普通登录成功") + "\nuserId: " + mLoginUserId);
                        } else if (status == 7000) {  //防沉迷
                            LeyoLoginLimitView.getInstance().showView();
                        } else {
                            if (callback != null) {
                                // The server's status becomes the error code; if "message" is
                                // missing, getString throws and the catch below reports "-1"
                                // instead.
                                callback.onLoginFailed(String.valueOf(status), jsonObject.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // A parse or decrypt failure is logged and reported as "-1".
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoGameServerLogin " + tag + " Exception\n" + e.getMessage());
                        if (callback != null) {
                            callback.onLoginFailed("-1", e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin " + tag + " onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        // Every transport or non-2xx failure is reported as "404", whatever its
                        // real cause.
                        callback.onLoginFailed("404", errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building the request is only printed; callback is not called in
            // that case.
            e.printStackTrace();
        }
    }

    /**
     * min must parse as an int, for example "5" sends length 5; a non-numeric value throws, the
     * exception is printed and no request is sent.
     */
    public void userOnline(Activity activity, String min) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: activity is null");
            return;
        }
        // Sends nothing until a login has succeeded or setLoginStatus(true) was called.
        if (!getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerLogin userOnline: user do not login");
            return;
        }
        try {
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("uid", getUid());
            bodyJson.put("user_id", getInstance().getLoginUserId());
            // The uid sent here comes from getUid, so an empty mUid falls back to the Android id.
            bodyJson.put("length", Integer.parseInt(min));
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("userOnline", aesKey, iv);
            String body = LeyoHttpParams.getBody(bodyJson.toString(), aesKey, iv);
            String url = "https://data.gameserver.example/api/v2.index/online";
            // The reply is only logged; nothing in this class changes with it.
            NetManager.getInstance(activity).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String data) {
                    LeyoLogUtil.logI("LeyoGameServerLogin userOnline onReqSuccess\n" + data);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin userOnline onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginUserId(String loginUserId) {
        this.mLoginUserId = loginUserId;
    }

    public String getLoginUserId() {
        return mLoginUserId;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getUid() {
        // An empty mUid gives the device's Android id, read from LeyoCore's current Activity.
        return TextUtils.isEmpty(mUid) ? IDUtil.getAndroidId(LeyoCore.getInstance().getActivity()) : mUid;
    }

    public void setLoginStatus(boolean status) {
        // Setting false makes userOnline return early until the next successful login.
        this.isServerLogin = status;
    }

    public boolean isLogin() {
        return isServerLogin;
    }
}
