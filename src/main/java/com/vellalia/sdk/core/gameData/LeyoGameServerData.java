/*
 * Singleton client for a game server's data endpoints: remote config, reporting parameters,
 * per-user save files (upload, fetch, delete), sensitive-word checks, pay records, server time and
 * a share-platform list. Most public methods first check preconditions such as SDK init, login or
 * a non-null activity, then build a JSON body with the logged-in uid and user id and post it
 * through NetManager. Every call except getConfig builds its headers and body from a key and iv
 * taken from LeyoHttpParams, and decrypts the response data with that same pair when it reads one.
 * On status 200 the data is parsed into values or beans for a callback; any other status, a parse
 * exception or a transport failure becomes a failure call with a string code. Besides the
 * singleton itself, the only state kept between calls is the parameter cache filled by getParams.
 */
package com.vellalia.sdk.core.gameData;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;
import com.vellalia.sdk.core.gameData.callback.LeyoCheckWordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoSocialListCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoTimestampCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each call captures its own key, iv and callback in an anonymous NetManager.ReqCallBack; only the
 * getParams cache fields below persist from one call to the next.
 */
public class LeyoGameServerData {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object rather than a half-initialised one.
     */
    private static volatile LeyoGameServerData instance;

    /**
     * Values cached from the last successful getParams response. They count as valid only while
     * isGetParamSucc is true; a later failed fetch clears the flag but leaves the old values in
     * place.
     */
    private String mParam;
    private String mInformation;
    private String mQq;
    private String mEmail;

    /**
     * The realname_type integer from the params response, handed back inside LeyoParams together
     * with the strings above.
     */
    private int mRealname_type;

    /**
     * Turns getParams into a cache: once true, later calls answer from the fields above without a
     * network request. Every failure path of a fetch resets it to false, so the next call fetches
     * again.
     */
    private boolean isGetParamSucc = false;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static LeyoGameServerData getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerData.class) {
                if (instance == null) {
                    instance = new LeyoGameServerData();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置
     */
    public void getConfig(Activity activity, LeyoConfigCallback callback) {
        // The body is an empty JSON object, so param is "{}". Only the app id and version headers
        // are sent, not LeyoHttpParams headers, so the response below is read as plain JSON with
        // no decryption step.
        JSONObject jsonObject = new JSONObject();
        //头部
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());
        String param = jsonObject.toString();
        NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.index/config",
                param, headers, new NetManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        LeyoLogUtil.logV("LeyoGameServerData getConfig onReqSuccess\n" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws if status is absent, and the catch then reports the
                            // exception message. On 200, both key and xml_key must be present in
                            // data; if either is missing, onFailed runs instead of onSuccess.
                            int status = jsonObject.getInt("status");
                            if (status == 200) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                String key = jsonObjectData.getString("key");
                                String xmlKey = jsonObjectData.getString("xml_key");
                                if (callback != null) {
                                    callback.onSuccess(key, xmlKey);
                                }
                            } else {
                                // Any status other than 200 forwards the server's message field.
                                // If that field is absent, getString throws and the catch reports
                                // the exception text instead.
                                if (callback != null) {
                                    callback.onFailed(jsonObject.getString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            String errorMsg = e.getMessage();
                            LeyoLogUtil.logE("LeyoGameServerData getConfig Exception\n" + errorMsg);
                            if (callback != null) {
                                callback.onFailed(errorMsg);
                            }
                        }
                    }

                    @Override
                    public void onReqFailed(String error) {
                        LeyoLogUtil.logE("LeyoGameServerData getConfig onReqFailed\n" + error);
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
    }

    /**
     * 获取基本上报参数
     */
    public void getParams(Activity activity, LeyoParamsCallback callback) {
        try {
            // SDK init is checked before anything else, the cached answer included. The failure
            // code is "-1" with the fixed "sdk not initialized" text.
            if (!LeyoCore.getInstance().isInitSDK()) {
                LeyoLogUtil.logE("LeyoGameServerData getParams: sdk not initialized");
                if (callback != null) {
                    callback.onFailed("-1", UN_INIT_TIPS);
                }
                return;
            }

            // Cache hit: a fresh LeyoParams is built from the stored fields and passed to the
            // callback inside this call, before any network work.
            if (isGetParamSucc) {
                LeyoParams leyoParams = new LeyoParams(mParam, mInformation, mQq, mEmail, mRealname_type);
                if (callback != null) {
                    callback.onSuccess(leyoParams);
                }
                return;
            }

            JSONObject jsonObject = new JSONObject();
            // The request body carries only the channel. getBody wraps it with the same key and iv
            // that were used for the headers.
            jsonObject.put("channel", LeyoCore.getInstance().getChannel());

            // Obtained once and captured as finals, so the response handler decrypts with exactly
            // the pair this request was built with.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("getParams", aesKey, iv);

            String params = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.index/params",
                    params, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData getParams onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    // JSONTokener.nextValue reports what the decrypted text holds.
                                    // Only a JSON object counts as configured params: decrypted
                                    // "[]" yields a JSONArray and takes the not-configured failure
                                    // with code "-1". Empty text makes nextValue throw, which
                                    // lands in the catch.
                                    Object json = new JSONTokener(decryptData).nextValue();
                                    if (json instanceof JSONObject) {
                                        // The flag is raised before the fields are read. If any
                                        // getString or getInt below throws, the catch resets it to
                                        // false, so a partly filled cache is not kept as valid.
                                        isGetParamSucc = true;
                                        JSONObject jsonObjectData = new JSONObject(decryptData);
                                        mParam = jsonObjectData.getString("param");
                                        mInformation = jsonObjectData.getString("information");
                                        mEmail = jsonObjectData.getString("email");
                                        mQq = jsonObjectData.getString("qq");
                                        mRealname_type = jsonObjectData.getInt("realname_type");

                                        //是否显示调试界面，true: 显示  false: 不显示
                                        if (jsonObjectData.has("isShowDebugger")) {
                                            // This key is optional: when it is absent,
                                            // isShowDebugger on the dialog is not called at all.
                                            boolean isShowDebugger = jsonObjectData.getBoolean("isShowDebugger");
                                            LeyoTipDialog.getInstance().isShowDebugger(isShowDebugger);
                                        }

                                        if (callback != null) {
                                            LeyoParams leyoParams = new LeyoParams(mParam, mInformation, mQq, mEmail, mRealname_type);
                                            callback.onSuccess(leyoParams);
                                        }
                                    } else {
                                        isGetParamSucc = false;
                                        if (callback != null) {
                                            callback.onFailed("-1", "参数未配置!!!");
                                        }
                                    }
                                } else {
                                    // A non-200 status is reported with the status itself as the
                                    // code; for example, status 500 becomes onFailed("500",
                                    // message).
                                    isGetParamSucc = false;
                                    if (callback != null) {
                                        String message = jsonObject.getString("message");
                                        callback.onFailed(String.valueOf(status), message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isGetParamSucc = false;
                                String msg = e.getMessage();
                                LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + msg);
                                if (callback != null) {
                                    callback.onFailed("-1", msg);
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData getParams onReqFailed\n" + error);
                            isGetParamSucc = false;
                            if (callback != null) {
                                // Transport failures use the fixed code "404" with NetManager's
                                // error text, as do the other code-reporting methods below.
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
            LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + exception.getMessage());
        }
    }

    //上传游戏单机数据
    public void uploadGameData(Activity activity, String data, LeyoGameServerDataUploadCallback callback) {
        // The three public upload overloads differ only in where userId and version come from.
        // They default to the logged-in user id and the SDK's version unless the caller supplies
        // them, and all three end in upload.
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        String version = LeyoCore.getInstance().getVersion();
        upload(activity, userId, data, version, callback);
    }

    /**
     * 上传游戏单机数据
     *
     * @param userId   用户ID
     * @param data     数据
     * @param callback 接口信息
     */
    public void uploadGameData(Activity activity, String userId, String data, LeyoGameServerDataUploadCallback callback) {
        String version = LeyoCore.getInstance().getVersion();
        upload(activity, userId, data, version, callback);
    }

    //上传游戏单机数据，自己传游戏版本号
    public void uploadGameDataByVer(Activity activity, String data, String version, LeyoGameServerDataUploadCallback callback) {
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        upload(activity, userId, data, version, callback);
    }

    /**
     * Checks run in order: a null activity fails with "-101", then a missing login fails with
     * "-2", both before any request is built. user_id is sent as given next to the uid from the
     * login state, so a caller-supplied userId is paired with the current uid.
     */
    private void upload(Activity activity, String userId, String data, String version, final LeyoGameServerDataUploadCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: activity is null");
            if (callback != null) {
                callback.onFailed("-101", "activity is null");
            }
            return;
        }

        boolean isLogin = LeyoGameServerLogin.getInstance().isLogin();
        if (!isLogin) {
            LeyoLogUtil.logE("LeyoGameServerData uploadGameData: user do not login");
            if (callback != null) {
                callback.onFailed("-2", UN_LOGIN_TIPS);
            }
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("data", data);
            // ver is sent as passed. uploadGameDataByVer is the only path where it is not the
            // SDK's own version.
            params.put("ver", version);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("uploadGameData", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/saveFile",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData uploadGameData onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    // The decrypted payload is parsed only when a callback exists.
                                    // last_time and cur_time must both be readable as longs, or
                                    // the catch reports "-1" with the JSON error.
                                    if (callback != null) {
                                        JSONObject jsonObjectData = new JSONObject(decryptData);
                                        long last_time = jsonObjectData.getLong("last_time");
                                        long cur_time = jsonObjectData.getLong("cur_time");
                                        LeyoUploadDataBean leyoUploadDataBean = new LeyoUploadDataBean(last_time, cur_time);
                                        callback.onSuccess(leyoUploadDataBean);
                                    }

                                    // The tip dialog is shown after every 200 response that
                                    // decrypts, even with a null callback. Because it follows
                                    // onSuccess inside the try, an exception thrown by the
                                    // callback skips the dialog and is reported through onFailed
                                    // with "-1".
                                    String title = "存档";
                                    String message = "存档成功" + "\nuserId: " + userId;
                                    LeyoTipDialog.getInstance().show(activity, title, message);

                                } else {
                                    if (callback != null) {
                                        String message = jsonObject.getString("message");
                                        callback.onFailed(String.valueOf(status), message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailed("-1", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData uploadGameData onReqFailed\n" + error);
                            if (callback != null) {
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求游戏单机数据
    public void requestGameData(Activity activity, LeyoGameServerDataRequestCallback callback) {
        // Fetch overloads: the form without userId uses the logged-in user id, and both go through
        // request.
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        request(activity, userId, callback);
    }

    /**
     * 请求游戏单机数据
     */
    public void requestGameData(Activity activity, String userId, LeyoGameServerDataRequestCallback callback) {
        request(activity, userId, callback);
    }

    /**
     * Unlike upload, a null activity here only logs and returns, so the callback is not called. A
     * missing login reports the code "user not login" rather than "-2".
     */
    private void request(Activity activity, String userId, final LeyoGameServerDataRequestCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: activity is null");
            return;
        }

        boolean isLogin = LeyoGameServerLogin.getInstance().isLogin();
        if (!isLogin) {
            LeyoLogUtil.logE("LeyoGameServerData requestGameData: user do not login");
            if (callback != null) {
                callback.onFailed("user not login", UN_LOGIN_TIPS);
            }
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("requestGameData", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/getFile",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData requestGameData onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                // On 200 the decrypted object must carry data, ver, last_time and
                                // cur_time, which become a LeyoRequestDataBean. ver comes back as
                                // a string, the same form upload sends it in.
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    if (callback != null) {
                                        JSONObject jsonObjectData = new JSONObject(decryptData);
                                        String data = jsonObjectData.getString("data");
                                        String ver = jsonObjectData.getString("ver");
                                        long last_time = jsonObjectData.getLong("last_time");
                                        long cur_time = jsonObjectData.getLong("cur_time");
                                        LeyoRequestDataBean leyoRequestDataBean = new LeyoRequestDataBean(data, ver, last_time, cur_time);
                                        callback.onSuccess(leyoRequestDataBean);
                                    }

                                    // As in upload, the dialog follows the callback and is shown
                                    // even when the callback is null.
                                    String title = "取档";
                                    String message = "取档成功" + "\nuserId: " + userId;
                                    LeyoTipDialog.getInstance().show(activity, title, message);

                                } else {
                                    if (callback != null) {
                                        String message = jsonObject.getString("message");
                                        callback.onFailed(String.valueOf(status), message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailed("-1", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData requestGameData onReqFailed\n" + error);
                            if (callback != null) {
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode111\n" + e.getMessage());
        }
    }

    //删除游戏单机数据
    public void deleteGameData(Activity activity, LeyoGameServerDataDeleteCallback callback) {
        // The delete overloads mirror the fetch ones: they use the logged-in user id unless one is
        // passed.
        String userId = LeyoGameServerLogin.getInstance().getLoginUserId();
        delete(activity, userId, callback);
    }

    /**
     * 删除游戏单机数据
     */
    public void deleteGameData(Activity activity, String userId, LeyoGameServerDataDeleteCallback callback) {
        delete(activity, userId, callback);
    }

    /**
     * A null activity only logs, as in request, but a missing login reports "-2", as upload does.
     * The body holds only user_id and uid.
     */
    private void delete(Activity activity, String userId, final LeyoGameServerDataDeleteCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: activity is null");
            return;
        }

        boolean isLogin = LeyoGameServerLogin.getInstance().isLogin();
        if (!isLogin) {
            LeyoLogUtil.logE("LeyoGameServerData deleteGameData: user do not login");
            if (callback != null) {
                callback.onFailed("-2", UN_LOGIN_TIPS);
            }
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("deleteGameData", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.user/logout",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData deleteGameData onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // The decrypted result is unused, but any exception from this
                                    // call reaches the catch and turns a 200 into onFailed("-1",
                                    // ...).
                                    LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }

                                    String title = "删档";
                                    String message = "删档成功" + "\nuserId: " + userId;
                                    LeyoTipDialog.getInstance().show(activity, title, message);

                                } else {
                                    if (callback != null) {
                                        String message = jsonObject.getString("message");
                                        callback.onFailed(String.valueOf(status), message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onFailed("-1", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData deleteGameData onReqFailed\n" + error);
                            if (callback != null) {
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检验敏感词
    public void checkWord(Activity activity, String data, LeyoCheckWordCallback callback) {
        // checkWord reports every outcome through onResult. Precondition failures, non-200
        // statuses, parse errors and transport errors all give (false, ""), while a rejected word
        // always yields at least "[]", so false with an empty string means the check did not
        // complete.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: activity is null");
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        boolean isLogin = LeyoGameServerLogin.getInstance().isLogin();
        if (!isLogin) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: user do not login");
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        // TextUtils.isEmpty covers both null and "", so no request is sent for either.
        if (TextUtils.isEmpty(data)) {
            LeyoLogUtil.logE("LeyoGameServerData checkWork: word is null");
            if (callback != null) {
                callback.onResult(false, "");
            }
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The word is sent under "name", and the logged-in user id is always used; no overload
            // takes a userId.
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            params.put("name", data);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("checkWord", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.User/checkwork",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData checkWord onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    LeyoLogUtil.logI("LeyoGameServerData requestGameData decrypt\n" + decryptData);
                                    JSONObject jsonObjectData = new JSONObject(decryptData);
                                    //is_pass  1 合法，其它不合法
                                    int is_pass = jsonObjectData.getInt("is_pass");
                                    // Only is_pass equal to 1 passes; 0, 2 or any other integer
                                    // counts as rejected.
                                    boolean isPass = is_pass == 1;
                                    //keyword_list  不合法的敏感词
                                    String keyword_list = "";
                                    if (callback != null) {
                                        // keyword_list is read only on rejection and only when a
                                        // callback exists. For example, decrypted
                                        // {"is_pass":0,"keyword_list":["abc"]} yields
                                        // onResult(false, "[\"abc\"]"), the array's JSON text,
                                        // while is_pass 1 yields onResult(true, "").
                                        if (!isPass) {
                                            //keyword_list是JSONArray里面的字符串
                                            JSONArray jsonArray = jsonObjectData.getJSONArray("keyword_list");
                                            keyword_list = jsonArray.toString();
                                        }
                                        callback.onResult(isPass, keyword_list);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(false, "");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(false, "");
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData checkWord onReqFailed\n" + error);
                            if (callback != null) {
                                callback.onResult(false, "");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message texts shared by the precondition checks. PARAMS_NULL_TIPS is a format pattern, so
     * String.format(PARAMS_NULL_TIPS, "record") gives "recordParam is null".
     */
    private static final String UN_INIT_TIPS = "sdk not initialized";
    private static final String UN_LOGIN_TIPS = "user not login";
    private static final String PARAMS_NULL_TIPS = "%sParam is null";

    /**
     * 提交支付记录
     *
     * @param recordParam 参数对象
     */
    public void setRecord(LeyoRecordParam recordParam) {
        // setRecord takes no callback, so every precondition failure, response and error is only
        // logged. Checks run in the order init, login, then a null recordParam.
        if (!LeyoCore.getInstance().isInitSDK()) {
            LeyoLogUtil.logE(UN_INIT_TIPS);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE(UN_LOGIN_TIPS);
            return;
        }
        if (recordParam == null) {
            LeyoLogUtil.logE(String.format(PARAMS_NULL_TIPS, "record"));
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            params.put("login_md5", recordParam.mLoginMd5);
            // The boolean is sent as an integer, true as 1 and false as 0; getRecord reads is_pay
            // back with the same encoding.
            params.put("is_pay", recordParam.mIsPay ? 1 : 0);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("setRecord", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            // Methods without an Activity parameter take one from LeyoCore for NetManager. The
            // response of this call is logged, but not parsed or decrypted.
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.gameserver.example/api/v2.Game/updateRecord",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData setRecord onReqSuccess\n" + result);
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData setRecord onReqFailed\n" + error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取存档充值记录
     */
    public void getRecord(LeyoRecordCallback callback) {
        // Failures go through getRecordFail, which logs and then forwards the code: "-1" before
        // init, "-2" before login.
        if (!LeyoCore.getInstance().isInitSDK()) {
            getRecordFail("-1", UN_INIT_TIPS, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            getRecordFail("-2", UN_LOGIN_TIPS, callback);
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("getRecord", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.gameserver.example/api/v2.Game/getRecord",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerData getRecord onReqSuccess\n" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    LeyoLogUtil.logI("LeyoGameServerData getRecord decrypt\n" + decryptData);

                                    // An empty decrypted string or the literal text null means no
                                    // record is stored. It becomes a LeyoRecordBean with an empty
                                    // login_md5 and is_pay false, rather than a failure, and the
                                    // check also keeps "null" away from the JSONObject
                                    // constructor.
                                    if (TextUtils.isEmpty(decryptData) || decryptData.equals("null")) {
                                        if (callback != null) {
                                            callback.onSuccess(new LeyoRecordBean("", false));
                                        }
                                    } else {
                                        JSONObject jsonObjectData = new JSONObject(decryptData);
                                        String login_md5 = jsonObjectData.getString("login_md5");
                                        // is_pay is read as an integer, and only 1 maps to true,
                                        // matching how setRecord encodes it.
                                        boolean is_pay = jsonObjectData.getInt("is_pay") == 1;
                                        LeyoRecordBean recordBean = new LeyoRecordBean(login_md5, is_pay);
                                        if (callback != null) callback.onSuccess(recordBean);
                                    }
                                } else {
                                    getRecordFail(String.valueOf(status), jsonObject.getString("message"), callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("getRecord Exception: " + e.getMessage());
                                getRecordFail("-1", e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData getRecord onReqFailed\n" + error);
                            getRecordFail("404", error, callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for getRecord: it logs the bare message and calls onFailed only when a
     * callback was given.
     */
    private void getRecordFail(String code, String message, LeyoRecordCallback callback) {
        LeyoLogUtil.logE(message);
        if (callback != null) callback.onFailed(code, message);
    }

    /**
     * 获取服务器当前时间
     */
    public void getTimestamp(LeyoTimestampCallback callback) {
        // getTimestamp checks init but not login, so uid and user_id are sent with whatever the
        // login state currently returns.
        if (!LeyoCore.getInstance().isInitSDK()) {
            getTimestampFail("-1", UN_INIT_TIPS, callback);
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("getTimestamp", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.gameserver.example/api/v2.Game/getTimestamp",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            // The raw response is not logged here; after a 200, the decrypted text
                            // is logged instead. The result is the decrypted cur_time read as a
                            // long and passed on unchanged.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    LeyoLogUtil.logI("LeyoGameServerData getTimestamp decrypt\n" + decryptData);
                                    JSONObject jsonObjectData = new JSONObject(decryptData);
                                    long timestamp = jsonObjectData.getLong("cur_time");
                                    if (callback != null) {
                                        callback.onSuccess(timestamp);
                                    }
                                } else {
                                    getTimestampFail(String.valueOf(status), jsonObject.getString("message"), callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getTimestampFail("-1", e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData getTimestamp onReqFailed\n" + error);
                            getTimestampFail("404", error, callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure path for getTimestamp, the same shape as getRecordFail but with a prefixed log line.
     */
    private void getTimestampFail(String code, String message, LeyoTimestampCallback callback) {
        LeyoLogUtil.logE("LeyoGameServerData getTimestamp: " + message);
        if (callback != null) callback.onFailed(code, message);
    }

    /**
     * 获取可分享列表
     */
    public void getSocialList(LeyoSocialListCallback callback) {
        // Requires login but not init, the reverse of the checks in getTimestamp.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            getSocialListFail("-2", UN_LOGIN_TIPS, callback);
            return;
        }

        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("getSocialList", aesKey, iv);

            String reqParams = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.gameserver.example/api/v2.Game/getSocialList",
                    reqParams, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    // the payload carries platform secrets, so it is not logged
                                    LeyoLogUtil.logI("LeyoGameServerData getSocialList decrypt success");

                                    // The decrypted text must be a JSON array. A single object or
                                    // empty text throws, and the whole call fails with "-1".
                                    JSONArray jsonArray = new JSONArray(decryptData);
                                    List<SharePlatformItem> platformList = new ArrayList<>();
                                    // Items are appended in array order. Every element needs all
                                    // five fields, so one incomplete element fails the whole list
                                    // rather than being skipped; an empty array gives onSuccess
                                    // with an empty list.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        //social_media	分享平台ID
                                        int social_media = object.getInt("social_media");
                                        //copywriting_config	分享文案
                                        String copywriting_config = object.getString("copywriting_config");
                                        //blocked_version	屏蔽版本
                                        String blocked_version = object.getString("blocked_version");
                                        String key = object.getString("key");
                                        String secret = object.getString("secret");

                                        SharePlatformItem platformItem = new SharePlatformItem();
                                        platformItem.social_media = social_media;
                                        platformItem.copywriting_config = copywriting_config;
                                        platformItem.blocked_version = blocked_version;
                                        platformItem.key = key;
                                        platformItem.secret = secret;
                                        platformList.add(platformItem);
                                    }
                                    if (callback != null) callback.onSuccess(platformList);
                                } else {
                                    String message = jsonObject.getString("message");
                                    getSocialListFail(String.valueOf(status), message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getSocialListFail("-1", e.getMessage(), callback);
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerData getSocialList onReqFailed\n" + error);
                            getSocialListFail("404", error, callback);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure path for getSocialList: it logs with a prefix, then calls onFailed if a callback was
     * given.
     */
    private void getSocialListFail(String code, String message, LeyoSocialListCallback callback) {
        LeyoLogUtil.logE("LeyoGameServerData getSocialListFail: " + message);
        if (callback != null) callback.onFailed(code, message);
    }
}
