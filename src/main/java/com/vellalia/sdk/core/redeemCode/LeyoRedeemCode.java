/*
 * Both calls follow one request pattern. They build a JSON of uid and user_id from
 * LeyoGameServerLogin (plus code for a redeem), take an aesKey and iv, make the headers and
 * encrypted body through LeyoHttpParams, POST with NetManager, and decrypt the reply's payload
 * with the same key and iv. Status 200 marks success. Neither method throws to its caller; the
 * switch query turns every failure into 0, while code use passes the status and message through.
 */
package com.vellalia.sdk.core.redeemCode;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 兑换码: the game's redeem code switch and the use of a code on the game server.
 */
public class LeyoRedeemCode {

    /**
     * Lazily created shared instance; the class holds no other fields, so every call works from
     * LeyoGameServerLogin's current login.
     */
    private static LeyoRedeemCode instance;

    public static LeyoRedeemCode getInstance() {
        if (instance == null) {
            synchronized (LeyoRedeemCode.class) {
                instance = new LeyoRedeemCode();
            }
        }
        return instance;
    }

    /**
     * 查询兑换码开关. The callback gets the server's "open", or 0 on any failure.
     */
    public void redeemCodeSwitch(Activity activity, final LeyoRedeemCodeSwitchCallback callback) {
        // With no Activity there is no context for NetManager, so the switch reports closed at
        // once and sends no request.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch: activity is null");
            switchResult(callback, 0);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // Unlike useRedeemCode, the switch query does not check isLogin, so it sends whatever
            // uid and user_id LeyoGameServerLogin currently returns.
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            // The reply must be read with this same key and iv through decryptData, so they are
            // final locals captured by the callback.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            // The first argument names the server action and matches the last path segment of the
            // request address.
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("redeemSwitch", aesKey, iv);
            String body = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.Game/redeemSwitch",
                    body, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoRedeemCode redeemCodeSwitch onReqSuccess\n" + result);
                            // Starts closed, so a non-200 status or any parse or decrypt exception
                            // still reports 0.
                            int open = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only status 200 is decrypted; status 500, for example, skips
                                // decryption and the callback gets 0.
                                if (jsonObject.getInt("status") == 200) {
                                    String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                                    open = new JSONObject(decryptData).getInt("open");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch Exception\n" + e.getMessage());
                            }
                            switchResult(callback, open);
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch onReqFailed\n" + error);
                            switchResult(callback, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoRedeemCode redeemCodeSwitch Exception\n" + e.getMessage());
            switchResult(callback, 0);
        }
    }

    /**
     * 使用兑换码. Success carries the server's payload text (the reward).
     */
    public void useRedeemCode(Activity activity, String code, final LeyoRedeemCodeCallback callback) {
        // Error codes are strings: -101 no activity, -2 not logged in, -1 parse or decrypt error,
        // 404 request failure, and otherwise the server's own status.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode: activity is null");
            if (callback != null) {
                callback.onFailed("-101", "activity is null");
            }
            return;
        }
        // Redeeming needs a logged-in user, and this is checked before any network call.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode: user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // The code is sent as given; a null or empty code is not rejected here, so the
            // server's status decides.
            params.put("code", code);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("useRedeemCode", aesKey, iv);
            String body = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.Game/useRedeemCode",
                    body, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoRedeemCode useRedeemCode onReqSuccess\n" + result);
                            // Without a callback the reply is only logged.
                            if (callback == null) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // The decrypted payload text is passed on unparsed, so its
                                    // format is left to the server and the game.
                                    callback.onSuccess(LeyoHttpParams.decryptData(jsonObject, aesKey, iv));
                                } else {
                                    // Status 403 with message "invalid", for example, yields
                                    // onFailed("403", "invalid"); a reply missing message throws
                                    // into the catch and becomes -1.
                                    callback.onFailed(String.valueOf(status), jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode Exception\n" + e.getMessage());
                                // A reply that is not JSON or has no status also lands here.
                                callback.onFailed("-1", e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode onReqFailed\n" + error);
                            if (callback != null) {
                                // Network failures always use 404, whatever the underlying error
                                // was, and the error text is kept as the message.
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoRedeemCode useRedeemCode Exception\n" + e.getMessage());
        }
    }

    /**
     * Null-safe delivery shared by every exit of redeemCodeSwitch.
     */
    private void switchResult(LeyoRedeemCodeSwitchCallback callback, int open) {
        if (callback != null) {
            callback.onResult(open);
        }
    }
}
