/*
 * Reports ad, key-event and purchase data for the logged-in user to an analytics server, and runs
 * two queries whose replies come back encrypted. Every method checks login first, then builds a
 * JSON object with the user's ids. It reads an AES key and IV and passes the pair to
 * LeyoHttpParams to build the headers and the body, then posts through NetManager. Report methods
 * only log the reply and show a tip dialog when its status is 200. Query methods hand a decrypted
 * payload or an error code to a callback. adLogEvent also keeps a stored ad count and eCPM sum,
 * which getArpu and getAdCount read back.
 */
package com.vellalia.sdk.core.tracking;

import android.app.Activity;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.view.LeyoTipDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方事件上报
 */
public class LeyoTracking {
    /**
     * Shared instance, assigned on the first getInstance call.
     */
    public static LeyoTracking instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the only
     * lasting state lives under the two SPUtil keys below.
     */
    public static LeyoTracking getInstance() {
        if (instance == null) {
            synchronized (LeyoTracking.class) {
                instance = new LeyoTracking();
            }
        }
        return instance;
    }

    /**
     * Preference key for the running sum of every eCPM passed to adLogEvent, stored as a double;
     * flowEvent never adds to it.
     */
    private final String LEYO_AD_ECPM = "leyo_ad_ecpm";
    /**
     * Preference key for the number of adLogEvent calls that got past the login check.
     */
    private final String LEYO_AD_COUNT = "leyo_ad_count";

    /**
     * 当前累计ARPU值
     *
     * @return ARPU值
     */
    public double getArpu() {
        // eCPM is earnings per thousand impressions, so dividing the stored sum by 1000 gives the
        // earnings of the counted ads. For example, eCPMs of 12.5 and 7.5 sum to 20.0 and return
        // 0.02.
        return SPUtil.getDoubleSP(LeyoCore.getInstance().getActivity(), LEYO_AD_ECPM) / 1000;
    }

    /**
     * 当前广告累计展示次数
     *
     * @return 广告展示次数
     */
    public int getAdCount() {
        // Reads the counter that only adLogEvent increments.
        return SPUtil.getIntSP(LeyoCore.getInstance().getActivity(), LEYO_AD_COUNT);
    }

    /**
     * 广告数据上报
     *
     * @param placementId 广告组id
     * @param adSourceId  广告源id
     * @param ecpm        当前广告ecpm
     */
    public void adLogEvent(String placementId, String adSourceId, String ecpm) {
        // Without a login nothing is stored or sent, and the caller gets no error; only a log line
        // marks the skip.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking adLogEvent: user do not login");
            return;
        }

        try {
            Activity activity = LeyoCore.getInstance().getActivity();

            // The count is saved before ecpm is parsed. An ecpm that Double.parseDouble rejects
            // still raises the count, then jumps to the outer catch, so the sum stays unchanged
            // and nothing is posted.
            int adCount = SPUtil.getIntSP(activity, LEYO_AD_COUNT);
            adCount = adCount + 1;
            SPUtil.setIntSP(activity, LEYO_AD_COUNT, adCount);
            double ecpmSum = SPUtil.getDoubleSP(activity, LEYO_AD_ECPM);
            // ecpm must be a decimal string: with a stored sum of 20.0, "5" makes it 25.0.
            ecpmSum = ecpmSum + Double.parseDouble(ecpm);
            SPUtil.setDoubleSP(activity, LEYO_AD_ECPM, ecpmSum);

            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            content.put("ad_id", placementId);
            content.put("ecpm", ecpm);
            content.put("source_id", adSourceId);
            // Fixed numeric type for this report; flowEvent sends the same fields without any
            // type.
            content.put("type", 1);
            // The key and IV are read once and passed to both getHeaders and getBody, so the
            // header and body are built from one pair.
            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap header = LeyoHttpParams.getHeaders("adLogEvent", key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            // The callback uses the activity captured above, so the tip dialog shows on that
            // activity even if LeyoCore's current activity changes before the reply arrives.
            NetManager.getInstance(activity).doPostWithJson("https://data.analytics.example/api/v2.index/bxLog", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking adLogEvent onReqSuccess\n" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A reply without an integer status throws JSONException, which is only
                        // printed. Any status other than 200 ends quietly after the log line.
                        int code = resultJson.getInt("status");
                        if (code != 200) {
                            return;
                        }
                        LeyoTipDialog.getInstance().show(activity, "BI事件", "激励视频广告上报成功\necpm: " + ecpm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoTracking adLogEvent onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            // Failures while building the JSON, parsing ecpm or setting up the request are only
            // printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 信息流广告数据上报
     */
    public void flowEvent(String placementId, String adSourceId, String ecpm) {
        // Same guard as adLogEvent; this report touches neither stored counter.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking flowEvent: user do not login");
            return;
        }

        try {
            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            content.put("ad_id", placementId);
            content.put("ecpm", ecpm);
            content.put("source_id", adSourceId);
            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap header = LeyoHttpParams.getHeaders("flowEvent", key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.analytics.example/api/v2.index/messageFlow", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking flowEvent onReqSuccess\n" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int code = resultJson.getInt("status");
                        if (code != 200) {
                            return;
                        }
                        // Unlike adLogEvent, the activity is fetched from LeyoCore again at reply
                        // time, so the dialog goes to whatever activity is current then; the later
                        // report methods do the same.
                        LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "信息流广告上报成功\necpm: " + ecpm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoTracking flowEvent onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关键行为数据上报
     */
    public void sendEvent(String eventId) {
        // Key events carry only the two user ids and the caller's event id.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking sendEvent: user do not login");
            return;
        }

        try {
            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            // eventId is sent as given, without checks; a null value goes to JSONObject.put
            // unchanged.
            content.put("event_id", eventId);
            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap header = LeyoHttpParams.getHeaders("sendEvent", key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.analytics.example/api/v2.index/eventLog", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking sendEvent onReqSuccess\n" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int code = resultJson.getInt("status");
                        if (code != 200) {
                            return;
                        }
                        LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "关键行为上报成功\nevent_id: " + eventId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoTracking sendEvent onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 内购上报数据
     *
     * @param orderId 订单id
     * @param amount  支付金额
     * @param type    支付类型（1.微信 2.支付宝）
     */
    public void payEvent(String orderId, String amount, String type) {
        // Same silent login guard as the other reports; nothing is stored locally for purchases.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoTracking payEvent: user do not login");
            return;
        }

        try {
            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            content.put("order_id", orderId);
            // type and amount are forwarded as strings without parsing; LeyoEventType.PAY_WX and
            // PAY_ALIPAY hold the expected type codes.
            content.put("type", type);
            content.put("amount", amount);
            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap header = LeyoHttpParams.getHeaders("payEvent", key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.analytics.example/api/v2.index/eventPay", body, header, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoTracking payEvent onReqSuccess\n" + result);
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int code = resultJson.getInt("status");
                        if (code != 200) {
                            return;
                        }
                        // The tip echoes the captured amount and orderId, not values read from the
                        // reply.
                        LeyoTipDialog.getInstance().show(LeyoCore.getInstance().getActivity(), "BI事件", "内购上报成功\namount: " + amount + "\norderId: " + orderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoTracking payEvent onReqFailed\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户行为
     *
     * @param callback 查询回调
     */
    public void querySdkBehaviors(LeyoQuerySDKEventCallback callback) {
        // Callers learn the outcome only through callback. They get "-2" with no login, "-1" for a
        // transport, parsing or decryption failure, or the server's status as a string with its
        // message. With a null callback the query still runs, and its result is only logged.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("querySdkBehaviors: user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }

        try {
            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());

            // The callback keeps this same key and IV, because the reply's data is decrypted with
            // the pair used to build the request.
            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap headers = LeyoHttpParams.getHeaders("querySdkBehaviors", key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson("https://data.analytics.example/api/v2.User/querySdkBehaviors", body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("querySdkBehaviors onReqSuccess\n" + result);
                    try {
                        JSONObject resJson = new JSONObject(result);
                        int statusCode = resJson.getInt("status");
                        if (statusCode == 200) {
                            // 解密数据
                            String decryptedData = LeyoHttpParams.decryptData(resJson, key, iv);
                            if (callback != null) {
                                callback.onSuccess(decryptedData);
                            }
                        } else {
                            // A non-200 reply without "message" throws and lands in the catch,
                            // which reports "-1".
                            String message = resJson.getString("message");
                            if (callback != null) {
                                callback.onFailed(String.valueOf(statusCode), message);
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
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("querySdkBehaviors onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        // A transport failure uses the same "-1" code as a parse failure; errorMsg
                        // is the only way to tell them apart.
                        callback.onFailed("-1", errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the request are only printed; callback is not called on this
            // path.
            e.printStackTrace();
        }
    }

    /**
     * querySdkBehaviors：查询用户行为 和 querySdkPurchase：查询交易信息
     *
     * @param param    查询行为所需数据模型
     * @param callback 查询回调
     */
    public void querySDKEvent(LeyoQuerySDKEventParam param, LeyoQuerySDKEventCallback callback) {
        // Uses the same error codes and callback rules as querySdkBehaviors.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("querySDKEvent: user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }

        try {
            String url = "";
            // param and its query type must be non-null. A null param throws here and a null type
            // throws at the switch; the outer catch only prints either one, so callback is never
            // called.
            String queryType = param.mQueryType;
            JSONObject content = new JSONObject();
            content.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The behaviors type builds the same request as querySdkBehaviors. The purchase type
            // adds order_id and sends the user id under "userid" instead of "user_id". Any other
            // type leaves url empty and the body holding only uid.
            switch (queryType) {
                case LeyoEventType.LeyoQuerySDKEventType_Behaviors:
                    url = "https://data.analytics.example/api/v2.User/querySdkBehaviors";
                    content.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
                    break;
                case LeyoEventType.LeyoQuerySDKEventType_Purchase:
                    url = "https://data.analytics.example/api/v2.Payment/querySdkPurchase";
                    content.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId());
                    content.put("order_id", param.mOrderId);
                    break;
                default:
                    break;
            }

            String key = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            // The query type doubles as the header's action name and matches the literal names the
            // other methods pass.
            HashMap headers = LeyoHttpParams.getHeaders(queryType, key, iv);
            String body = LeyoHttpParams.getBody(content.toString(), key, iv);

            NetManager.getInstance(LeyoCore.getInstance().getActivity()).doPostWithJson(url, body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI(queryType + " onReqSuccess\n" + result);
                    try {
                        JSONObject resJson = new JSONObject(result);
                        int statusCode = resJson.getInt("status");
                        if (statusCode == 200) {
                            // 解密数据
                            String decryptedData = LeyoHttpParams.decryptData(resJson, key, iv);
                            if (callback != null) {
                                callback.onSuccess(decryptedData);
                            }
                        } else {
                            String message = resJson.getString("message");
                            if (callback != null) {
                                callback.onFailed(String.valueOf(statusCode), message);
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
                public void onReqFailed(String errorMsg) {
                    // Log lines start with the query type, so the two query kinds can be told
                    // apart.
                    LeyoLogUtil.logE(queryType + " onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed("-1", errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while setting up the request stop here, and callback is not
            // called.
            e.printStackTrace();
        }
    }

}
