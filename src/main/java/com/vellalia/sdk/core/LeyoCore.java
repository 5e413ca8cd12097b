/*
 * Keeps the SDK's process-wide state in one lazily created instance. initSDK stores the activity,
 * app id, did and channel, marks the SDK as initialised, and then fetches the server params to
 * report the real-name mode. Other classes read these values back; LeyoHttpParams, for example,
 * sends the app id, version and cid as request headers. The cid is written only through setCid, so
 * it stays "" until that is called.
 */
package com.vellalia.sdk.core;

import android.app.Activity;

import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

/**
 * Process-wide SDK state: the host activity and the ids given to initSDK. Every login, binding,
 * game data and pay call reads it and checks isInitSDK first.
 */
public class LeyoCore {

    /**
     * SDK版本号，作为请求头 X-LEYO-VERSION 和存档默认版本发送
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LeyoCore instance;

    private Activity mActivity;
    private String mAppId = "";
    private String mDid = "";
    private String mChannel = "";
    private String mCid = "";//联运渠道id
    /**
     * Nothing in this class sets it back to false once initSDK has stored an activity.
     */
    private boolean isInitSDK = false;

    public static LeyoCore getInstance() {
        if (instance == null) {
            synchronized (LeyoCore.class) {
                instance = new LeyoCore();
            }
        }
        return instance;
    }

    /**
     * Stores the state and marks the SDK initialised, then asks the server's params. The callback
     * gets (true, realname_type) from them, or (false, 1) when they cannot be had.
     */
    public void initSDK(Activity activity, String leyoAppid, String did, String channel, final LeyoSDKInitCallback callback) {
        // A null activity returns before any field is touched, so state stored by an earlier
        // initSDK call survives.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoCore initSDK: activity is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
            return;
        }
        mActivity = activity;
        mAppId = leyoAppid;
        mDid = did;
        mChannel = channel;
        isInitSDK = true;
        LeyoLogUtil.logI("LeyoCore initSDK: appid: " + leyoAppid + ", channel: " + channel);

        // Runs after the flag is set, so callers already see isInitSDK as true while the params
        // request is still in flight, and even if it later fails.
        LeyoGameServerData.getInstance().getParams(activity, new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoParams params) {
                LeyoLogUtil.logI("LeyoCore initSDK: realNameType: " + params.getRealNameType());
                if (callback != null) {
                    callback.onInitialized(true, params.getRealNameType());
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LeyoLogUtil.logE("LeyoCore initSDK: getParams failed, " + errCode + ": " + errMsg);
                if (callback != null) {
                    // On failure realNameType is 1, the same value the null-activity branch
                    // reports.
                    callback.onInitialized(false, 1);
                }
            }
        });
    }

    public boolean isInitSDK() {
        return isInitSDK;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDid() {
        return mDid;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * The only writer of mCid; its value is sent as the X-LEYO-CID header of every request built
     * after this call.
     */
    public void setCid(String cid) {
        mCid = cid;
    }

    public String getCid() {
        return mCid;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    /**
     * No OAID provider is bundled, so the OAID is always "".
     */
    public String getOaid() {
        return "";
    }

    /**
     * The system http agent, or "" when there is none.
     */
    public String getUserAgent() {
        // System.getProperty returns null when the property is unset, and the ternary turns that
        // into "".
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    /**
     * The same id the channel reports as its device id.
     */
    public String getDeviceId(Activity activity) {
        return IDUtil.getUserId(activity);
    }

    /**
     * 日志开关，同 LeyoLogUtil.setDebug
     */
    public void setDebug(boolean debug) {
        LeyoLogUtil.setDebug(debug);
    }
}
