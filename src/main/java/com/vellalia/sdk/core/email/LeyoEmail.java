/*
 * Lets the logged-in user list their mails and read, claim or delete a single mail on the game
 * server. Each public call checks for an activity and a login, then builds a JSON with uid and
 * user_id taken from LeyoGameServerLogin. It posts that JSON through NetManager, encrypted by
 * LeyoHttpParams under a key and iv made for that request. The reply's status decides between
 * onSuccess and onFailed. Only the list call decrypts the reply data; the three per-mail actions
 * share manage and succeed on the status alone.
 */
package com.vellalia.sdk.core.email;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.core.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 邮件: list, read, claim the reward of and delete the logged-in user's mails on the game server.
 * Failures reach callbacks as string codes: "-101" no activity, "-2" not logged in, the server
 * status for rejections, "404" for transport errors and "-1" for an unreadable reply.
 */
public class LeyoEmail {

    /**
     * Created on the first getInstance call; it holds no request state, because every request
     * carries its own key and iv.
     */
    private static LeyoEmail instance;

    public static LeyoEmail getInstance() {
        if (instance == null) {
            synchronized (LeyoEmail.class) {
                instance = new LeyoEmail();
            }
        }
        return instance;
    }

    /**
     * 获取邮件列表，成功时返回邮件列表的JSON数组文本
     */
    public void getEmailInfo(Activity activity, final LeyoEmailInfoCallback callback) {
        // Checked before the login, so a caller with neither an activity nor a login gets -101,
        // not -2.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEmail getEmailInfo: activity is null");
            if (callback != null) {
                callback.onFailed("-101", "activity is null");
            }
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEmail getEmailInfo: user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }
        // Exceptions raised while building or sending the request land in the outer catch, which
        // logs them without calling the callback.
        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            // The key and iv are final so the reply handler can reuse them, since only this same
            // pair can decrypt the reply.
            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("emailList", aesKey, iv);
            String body = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.User/emailList",
                    body, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoEmail getEmailInfo onReqSuccess\n" + result);
                            // With no callback the reply is only logged and never parsed.
                            if (callback == null) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getInt throws when status is missing or not a number, and the
                                // catch below reports that as -1.
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    // A decryption error here is caught below and reaches the
                                    // callback as -1, even though the status was 200.
                                    callback.onSuccess(LeyoHttpParams.decryptData(jsonObject, aesKey, iv));
                                } else {
                                    // getString throws when message is missing, so such a
                                    // rejection is reported as -1 with the exception's text.
                                    callback.onFailed(String.valueOf(status), jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoEmail getEmailInfo Exception\n" + e.getMessage());
                                callback.onFailed("-1", e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoEmail getEmailInfo onReqFailed\n" + error);
                            if (callback != null) {
                                // Transport failures always map to code 404, whatever their actual
                                // cause.
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoEmail getEmailInfo Exception\n" + e.getMessage());
        }
    }

    /**
     * 读取邮件
     */
    public void readEmail(Activity activity, int mailId, LeyoEmailManageCallback callback) {
        // Thin wrapper over manage; receiveEmail and deleteEmail differ from it only in the action
        // string.
        manage(activity, "readEmail", mailId, callback);
    }

    /**
     * 领取邮件奖励
     */
    public void receiveEmail(Activity activity, int mailId, LeyoEmailManageCallback callback) {
        manage(activity, "receiveEmail", mailId, callback);
    }

    /**
     * 删除邮件
     */
    public void deleteEmail(Activity activity, int mailId, LeyoEmailManageCallback callback) {
        manage(activity, "deleteEmail", mailId, callback);
    }

    /**
     * Posts {uid, user_id, email_id} to /api/v2.User/<action>; action is also the event name.
     */
    private void manage(Activity activity, final String action, int mailId, final LeyoEmailManageCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEmail " + action + ": activity is null");
            if (callback != null) {
                callback.onFailed("-101", "activity is null");
            }
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEmail " + action + ": user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // email_id is sent as a JSON number, and mailId is not range-checked, so 0 or a
            // negative id goes to the server unchanged.
            params.put("email_id", mailId);

            final String aesKey = LeyoHttpParams.getAesKey();
            final String iv = LeyoHttpParams.getIv();
            // The action string is also the X-LEYO-EVENT header, so a misspelt wrapper string
            // breaks both the endpoint and the event name.
            HashMap<String, String> headers = LeyoHttpParams.getHeaders(action, aesKey, iv);
            String body = LeyoHttpParams.getBody(params.toString(), aesKey, iv);
            NetManager.getInstance(activity).doPostWithJson("https://data.gameserver.example/api/v2.User/" + action,
                    body, headers, new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoEmail " + action + " onReqSuccess\n" + result);
                            if (callback == null) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                // Only the status is read; any data in the reply is neither
                                // decrypted nor passed on.
                                if (status == 200) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailed(String.valueOf(status), jsonObject.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoEmail " + action + " Exception\n" + e.getMessage());
                                // Covers a reply that is not JSON, one without an int status, and
                                // a non-200 reply without a message.
                                callback.onFailed("-1", e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoEmail " + action + " onReqFailed\n" + error);
                            if (callback != null) {
                                // Same 404 mapping as in the list call.
                                callback.onFailed("404", error);
                            }
                        }
                    });
        } catch (Exception e) {
            // Only logged; the callback hears nothing when the request cannot be built or sent.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoEmail " + action + " Exception\n" + e.getMessage());
        }
    }
}
