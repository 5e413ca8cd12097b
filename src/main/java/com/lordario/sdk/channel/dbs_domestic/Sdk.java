/*
 * Acts as the single bridge between the game-facing SDK framework and the third-party services
 * behind it: the Leyo SDK for real-name checks, protocol dialogs and server parameters, AppLog
 * with BDConvert for conversion reporting, an analytics provider, a reward-ad provider and a
 * sharing helper. init must run first, because it stores the anti-addiction id and creates the
 * analytics and ad providers that later calls read. Those calls return early or do nothing while
 * the providers are still null. Almost every result is sent back through a listener fetched from
 * SdkManager and posted to the UI thread of the current activity. Saving to the album shares the
 * pending image bytes between saveToAlbum and handlePermissionResult.
 */
package com.lordario.sdk.channel.dbs_domestic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.lordario.sdk.channel.dbs_domestic.ads.IRewardAdProvider;
import com.lordario.sdk.channel.dbs_domestic.ads.RewardAdInitConfig;
import com.lordario.sdk.channel.dbs_domestic.ads.RewardAdProviderFactory;
import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsInitConfig;
import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsProviderFactory;
import com.lordario.sdk.channel.dbs_domestic.analytics.IAnalyticsProvider;
import com.lordario.sdk.channel.dbs_domestic.share.ShareManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.ISdkBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.ContextUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.lordario.sdk.framework.utils.network.HttpRequestUtils;
import com.vellalia.sdk.LeyoInfoVerify;
import com.vellalia.sdk.auth.LeyoRealNameInfoBean;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.callback.LeyoRealNameCheckCallback;
import com.vellalia.sdk.callback.LeyoRealNameViewCallback;
import com.vellalia.sdk.core.LeyoInitParam;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.Md5Util;
import com.vellalia.sdk.protocol.ProtocolParam;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方SDK
 */
public class Sdk implements ISdkBase {

    /**
     * Comma-joined weekday names that getAntiAddiction matches with a substring test against the
     * server's week_name, so any week_name that is a substring of this text counts as a weekend
     * day.
     */
    private final String days = "周五,周六,周日";
    /**
     * Holds the lazily created singleton; volatile so that a thread reading it outside the lock in
     * getInstance never sees a partly built object.
     */
    private static volatile Sdk instance;
    /**
     * Set only by init once leyo_antiAddition_id is found non-empty; checkRealName and realNameApi
     * send it as the app id, so calling them before a successful init sends null.
     */
    private String mAntiAdditionId;
    /**
     * Created in init by AnalyticsProviderFactory; every analytics method checks it for null, so
     * before init those calls do nothing.
     */
    private IAnalyticsProvider analyticsProvider;
    /**
     * Created in init by RewardAdProviderFactory; the ad methods return early or report not ready
     * while it is null.
     */
    private IRewardAdProvider rewardAdProvider;
    /**
     * Pending image kept between saveToAlbum and handlePermissionResult, because the permission
     * answer comes back later in a separate call; a second saveToAlbum before that answer replaces
     * it, so only the latest bytes are saved.
     */
    private byte[] screenShotBytes;
    /**
     * Request code passed to requestPermissions; handlePermissionResult acts only on a result that
     * carries this same code.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 500; // 保存相册权限请求码

    /**
     * Real-name type reported by the Leyo SDK init callback; stays 0 until that asynchronous
     * callback has run.
     */
    public int m_realNameType;

    private Sdk() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static Sdk getInstance() {
        if (instance == null) {
            synchronized (Sdk.class) {
                if (instance == null) {
                    instance = new Sdk();
                }
            }
        }
        return instance;
    }

    /**
     * Validates four required sdk_cfg.xml keys in order and stops at the first empty one,
     * reporting its name through the init listener's onFailed, so no provider is created and no
     * SDK is initialised. Success is not reported here: the init listener's onSuccess comes only
     * from the asynchronous Leyo SDK callback in initLeYoSDK. AppLog, analytics and ads are
     * started right after the Leyo call without waiting for that callback.
     */
    @Override
    public void init(Activity activity, boolean isDebug) {
        LogUtils.log("sdk start init, isDebug: " + isDebug);
        String leyoAppId = XmlUtils.getValueForKey("leyo_app_id");
        if (TextUtils.isEmpty(leyoAppId)) {
            LogUtils.log("The leyo_app_id in the sdk_cfg.xml file is empty or not configured");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getSdkInitializeListener().onFailed("The leyo_app_id in the sdk_cfg.xml file is empty or not configured"));
            }
            return;
        }

        String channel = XmlUtils.getValueForKey("leyo_channel");
        if (TextUtils.isEmpty(channel)) {
            LogUtils.log("The leyo_channel in the sdk_cfg.xml file is empty or not configured");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getSdkInitializeListener().onFailed("The leyo_channel in the sdk_cfg.xml file is empty or not configured"));
            }
            return;
        }

        // Unlike the other required keys, this value is also kept in a field, because the later
        // real-name calls need it.
        String antiAdditionId = XmlUtils.getValueForKey("leyo_antiAddition_id");
        if (TextUtils.isEmpty(antiAdditionId)) {
            LogUtils.log("The leyo_antiAddition_id in the sdk_cfg.xml file is empty or not configured");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getSdkInitializeListener().onFailed("The leyo_antiAddition_id in the sdk_cfg.xml file is empty or not configured"));
            }
            return;
        } else {
            mAntiAdditionId = antiAdditionId;
        }

        String appLogAppId = XmlUtils.getValueForKey("leyo_appLog_app_id");
        if (TextUtils.isEmpty(appLogAppId)) {
            LogUtils.log("The leyo_appLog_app_id in the sdk_cfg.xml file is empty or not configured");
            if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getSdkInitializeListener().onFailed("The leyo_appLog_app_id in the sdk_cfg.xml file is empty or not configured"));
            }
            return;
        }

        // 初始化数据分析
        analyticsProvider = AnalyticsProviderFactory.create();

        // 初始化广告
        rewardAdProvider = RewardAdProviderFactory.create();

        // 乐游蜜SDK
        initLeYoSDK(activity, leyoAppId, channel, isDebug);

        // APPLOG
        Context context = ContextUtils.getInstance().getCurrentContext();
        // Falls back to the activity when ContextUtils has no current context, so initAppLog's own
        // null check only fails if both are missing.
        if (context == null) {
            context = activity;
        }
        // Uses the same channel value as the Leyo SDK init, so both services report under the same
        // channel.
        initAppLog(context, activity, appLogAppId, channel);

        // 数据分析
        initAnalytics(activity, isDebug, channel);

        // 广告
        initRewardAds(activity, isDebug);
    }

    /**
     * Reads the analytics keys from sdk_cfg.xml without checking them for empty values and passes
     * them into the config together with the debug flag and channel; returns early only when the
     * factory gave no provider.
     */
    private void initAnalytics(Activity activity, boolean isDebug, String channel) {
        if (analyticsProvider == null) {
            LogUtils.log("analyticsProvider is null");
            return;
        }

        String tdAppId = XmlUtils.getValueForKey("leyo_td_app_id");
        String url = XmlUtils.getValueForKey("leyo_td_server_url");
        String token = XmlUtils.getValueForKey("ge_access_token");
        AnalyticsInitConfig config = AnalyticsInitConfig.create(tdAppId, url, token, isDebug, channel);
        analyticsProvider.init(activity, config);
    }

    /**
     * Builds a single config holding the app ids and reward-ad unit ids for both ad networks and
     * hands it to the provider; as with analytics, these keys are not checked for empty values
     * here.
     */
    private void initRewardAds(Activity activity, boolean isDebug) {
        if (rewardAdProvider == null) {
            LogUtils.log("rewardAdProvider is null");
            return;
        }

        String csjAppId = XmlUtils.getValueForKey("leyo_csj_app_id");
        String csjRewardAdUnitId = XmlUtils.getValueForKey("leyo_csj_rewardAd_id");
        String sigmobAppId = XmlUtils.getValueForKey("sigmob_app_id");
        String sigmobRewardAdUnitId = XmlUtils.getValueForKey("sigmob_rewardAd_id");
        RewardAdInitConfig config = RewardAdInitConfig.create(csjAppId, csjRewardAdUnitId, sigmobAppId, sigmobRewardAdUnitId, isDebug);
        rewardAdProvider.initSDK(activity, config);
    }

    /**
     * Fetches the server-side parameters through LeyoGameServerData and passes the JSON parameter,
     * notice, QQ, email and real-name type to the common-config listener. A failure passes on only
     * the error message and drops the error code.
     */
    @Override
    public void getCommonConfigs() {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The activity captured here is used later by the callbacks to post back to the UI thread,
        // so it must be the activity that is still live when the request finishes.
        LeyoGameServerData.getInstance().getParams(activity, new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoParams leyoParams) {
                // 获取参数成功
                String jsonParam = leyoParams.getParam();
                String notice = leyoParams.getInformation();
                String qq = leyoParams.getQQ();
                String email = leyoParams.getEmail();
                int realNameType = leyoParams.getRealNameType();
                LogUtils.log("sdk getCommonConfigs onSuccess, jsonParam: " + jsonParam + ", notice: " + notice + ", qq: " + qq + ", email: " + email + ", realNameType: " + realNameType);
                if (SdkManager.getInstance().getCommonConfigsListener() != null) {
                    activity.runOnUiThread(() -> SdkManager.getInstance().getCommonConfigsListener().onSuccess(jsonParam, notice, qq, email, realNameType));
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // 获取参数失败
                LogUtils.log("sdk getCommonConfigs onFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getCommonConfigsListener() != null) {
                    activity.runOnUiThread(() -> SdkManager.getInstance().getCommonConfigsListener().onFailed(errMsg));
                }
            }
        });
    }

    /**
     * Registers the dialog-event callback first and then starts the check, all in one UI-thread
     * task, so the shown and button-click events are already wired when the Leyo SDK opens its
     * real-name dialog.
     */
    @Override
    public void checkRealName() {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        activity.runOnUiThread(() -> {
            // 监听实名弹窗弹出和点击实名按钮事件
            LeyoInfoVerify.getInstance().setRealNameViewCallback(new LeyoRealNameViewCallback() {
                @Override
                public void onRealNameDialogDisplayed() {
                    // 实名弹窗已弹出，可通过此消息配合停止背景音乐等操作
                    LogUtils.log("sdk checkRealName onRealNameDialogDisplayed");
                    if (SdkManager.getInstance().getCheckRealNameListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getCheckRealNameListener().onRealNameDialogShown());
                    }
                }

                @Override
                public void onRealNameDialogButtonClicked() {
                    // 实名弹窗按钮点击事件
                    LogUtils.log("sdk checkRealName onRealNameDialogButtonClicked");
                    if (SdkManager.getInstance().getCheckRealNameListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getCheckRealNameListener().onRealNameVerifyButtonClicked());
                    }
                }

                // A dialog-level failure is only logged; the listener hears about a failed check
                // only through the onFailed of the check callback below.
                @Override
                public void onRealNameFailed(String errMsg) {
                    // 实名失败，仅记录日志
                    LogUtils.log("sdk checkRealName onRealNameFailed, errMsg: " + errMsg);
                }
            });

            // 乐游蜜SDK实名和防沉迷
            LeyoInfoVerify.getInstance().checkRealName(activity, mAntiAdditionId, new LeyoRealNameCheckCallback() {
                @Override
                public void onSuccess(LeyoRealNameInfoBean leyoRealNameInfoBean) {
                    // On a passed check, the conversion register event is sent first, then the
                    // analytics register event if a provider exists, and finally the listener gets
                    // the verified age.
                    LogUtils.log("sdk checkRealName onSuccess, age: " + leyoRealNameInfoBean.getAge());

                    // 转化注册事件上报
                    ConvertReportHelper.onEventRegister("tourist", true);
                    if (analyticsProvider != null) {
                        analyticsProvider.trackRegisterEvent();
                    }

                    if (SdkManager.getInstance().getCheckRealNameListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getCheckRealNameListener().onRealNameVerifySuccess(leyoRealNameInfoBean.getAge()));
                    }
                }

                @Override
                public void onFailed(String errCode, String errMsg) {
                    LogUtils.log("sdk checkRealName onFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                    if (SdkManager.getInstance().getCheckRealNameListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getCheckRealNameListener().onRealNameVerifyFailed(errMsg));
                    }
                }
            });
        });
    }

    /**
     * Submits a name and ID number to the auth endpoint, signing the request with an MD5 over uid,
     * millisecond time and a fixed suffix. Listener codes: 5001 empty input, the server errcode or
     * the result status when the check does not pass, 5002 unreadable response, 5003 transport
     * failure.
     */
    @Override
    public void realNameApi(String realName, String idCard) {
        LogUtils.log("sdk start realNameApi");
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // Checks the input before any network work, so an empty name or ID number never reaches
        // the server and only produces code 5001.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            if (SdkManager.getInstance().getRealNameApiListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onFailed(5001, "真实姓名或身份证号为空"));
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String uid = IDUtil.getUserId(activity);
        // The same millisecond value goes into both the signature and the time parameter, so both
        // sides hash the same string; for example, uid "abc" at time 1700 signs "abc1700" followed
        // by the suffix.
        long time = System.currentTimeMillis();
        String signStr = uid + time + "YOUR_SIGN_SALT";
        String sign = Md5Util.md5(signStr);
        String packageName = activity.getPackageName();
        params.put("uid", uid);
        params.put("appid", mAntiAdditionId);
        params.put("package", packageName);
        params.put("idcard", idCard);
        params.put("name", realName);
        params.put("time", time + "");
        params.put("sign", sign);

        String url = "https://au.3yoqu.com/Home/GameAuth/check";
        // postAsync sends the map as the form body; both callbacks hop to the UI thread before
        // they call the listener.
        HttpRequestUtils.getInstance(activity).postAsync(url, params, new HttpRequestUtils.Callback() {
            @Override
            public void onReqSuccess(String data) {
                LogUtils.log("sdk checkRealNameApi onSuccess, data: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errCode = jsonObject.getInt("errcode");
                    // Two levels of success: errcode 0 means the request was handled, then
                    // data.result.status 0 means the identity passed, and any other status is
                    // passed to onFailed as its code.
                    if (errCode == 0) { //执行成功
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONObject resultObject = dataObject.getJSONObject("result");
                        int status = resultObject.getInt("status"); //认证状态 0通过， 其他为不通过
                        if (status == 0) {
                            if (SdkManager.getInstance().getRealNameApiListener() != null) {
                                activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onSuccess());
                            }
                        } else {
                            // 不通过
                            if (SdkManager.getInstance().getRealNameApiListener() != null) {
                                activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onFailed(status, "实名认证失败"));
                            }
                        }
                    } else {
                        // 失败
                        if (SdkManager.getInstance().getRealNameApiListener() != null) {
                            activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onFailed(errCode, "实名认证失败，具体请查看errCode"));
                        }
                    }
                } catch (Exception e) {
                    // Covers a missing key or a non-JSON body at any level of the nested response
                    // and maps it to code 5002.
                    e.printStackTrace();
                    if (SdkManager.getInstance().getRealNameApiListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onFailed(5002, "JSON解析错误"));
                    }
                }
            }

            @Override
            public void onReqFailed(String error) {
                LogUtils.log("sdk checkRealNameApi onFailed, error: " + error);
                if (SdkManager.getInstance().getRealNameApiListener() != null) {
                    activity.runOnUiThread(() -> SdkManager.getInstance().getRealNameApiListener().onFailed(5003, error));
                }
            }
        });
    }

    /**
     * Asks the holiday service whether play is allowed right now, using a request body encrypted
     * with a key and IV from LeyoHttpParams. onSuccess is called only when the day is a holiday or
     * falls in the weekday list and is_twenty equals 1; any other result ends in onFailed. Codes:
     * 5004 outside the allowed time, the HTTP status for a non-200 reply, 5005 parse error, 5006
     * transport failure, 5007 failure while building the request.
     */
    @Override
    public void getAntiAddiction() {
        LogUtils.log("sdk start getAntiAddiction");
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", IDUtil.getUserId(activity));
            // The key and IV are kept as locals so the response callback decrypts with the same
            // pair that encrypted this request; fetching a fresh pair there would not match.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();

            // Headers are built for the queryHolidayInfo action with the same key and IV as the
            // body.
            HashMap<String, String> head = LeyoHttpParams.getHeaders("queryHolidayInfo", aesKey, iv);
            String postData = LeyoHttpParams.getBody(jsonObject.toString(), aesKey, iv);
            String url = "https://data.3yoqu.com/api/v2.index/jiari";

            HttpRequestUtils.getInstance(activity).postWithJson(url, postData, head, new HttpRequestUtils.Callback() {
                @Override
                public void onReqSuccess(String data) {
                    LogUtils.log("sdk getAntiAddiction onSuccess, data: " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.getInt("status");
                        // Only a status of 200 leads to decryption; the encrypted payload is read
                        // from the whole response object by LeyoHttpParams.decryptData.
                        if (status == 200) {
                            String decryptData = LeyoHttpParams.decryptData(jsonObject, aesKey, iv);
                            LogUtils.log("sdk getAntiAddiction decrypt: " + decryptData);

                            JSONObject holidayInfo = new JSONObject(decryptData);
                            int type = holidayInfo.getInt("type");
                            String weekName = holidayInfo.getString("week_name");
                            int isTwenty = holidayInfo.getInt("is_twenty");
                            // Either test is enough: type 2 with week_name 周二 counts as a holiday,
                            // and type 0 with week_name 周六 counts because 周六 appears in days; type
                            // 0 with 周二 fails both tests.
                            boolean isWeekend = type != 0 || days.contains(weekName);
                            boolean isOpenTime = isTwenty == 1;
                            LogUtils.log("是否为周五-周日或者节假日: " + isWeekend);
                            LogUtils.log("是否为20:00-21:00时间段: " + isOpenTime);

                            // Both conditions must hold; for example a holiday with is_twenty 0
                            // still gets 5004.
                            if (isWeekend && isOpenTime) { // 周五-周日 && 20:00-21:00
                                if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                                    activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onSuccess());
                                }
                            } else {
                                if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                                    activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onFailed(5004, "未到开放时间"));
                                }
                            }
                        } else {
                            // 失败
                            if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                                activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onFailed(status, "获取节假日信息失败"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                            activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onFailed(5005, "JSON解析错误"));
                        }
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LogUtils.log("sdk getAntiAddiction onFailed, error: " + error);
                    if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                        activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onFailed(5006, error));
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building or encrypting the request before it is sent; an
            // error inside the response callback is handled by the inner catch instead.
            e.printStackTrace();
            if (SdkManager.getInstance().getAntiAddictionListener() != null) {
                activity.runOnUiThread(() -> SdkManager.getInstance().getAntiAddictionListener().onFailed(5007, "网络异常"));
            }
        }
    }

    /**
     * Needs both the privacy and the user-agreement URL from sdk_cfg.xml; if either is empty it
     * only logs and returns, and the privacy listener is never called.
     */
    @Override
    public void showPrivacyView() {
        String privacyUrl = XmlUtils.getValueForKey("leyo_privacy_url");
        if (TextUtils.isEmpty(privacyUrl)) {
            LogUtils.log("The leyo_privacy_url in the sdk_cfg.xml file is empty or not configured");
            return;
        }

        String userUrl = XmlUtils.getValueForKey("leyo_user_url");
        if (TextUtils.isEmpty(userUrl)) {
            LogUtils.log("The leyo_user_url in the sdk_cfg.xml file is empty or not configured");
            return;
        }

        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // Both colors are parsed from fixed hex strings; the second carries an explicit alpha byte
        // (ff, fully opaque), so the two give the same opaque color.
        ProtocolParam param = new ProtocolParam.Builder()
                .setPrivacyUrl(privacyUrl).setUserUrl(userUrl)
                .setProtocolTextColor(Color.parseColor("#FF6464"))
                .setAgreeBtnBgColor(Color.parseColor("#ffFF6464"))
                .build();
        // The Leyo protocol view is shown from the UI thread; accept and reject are passed to the
        // privacy listener one to one.
        activity.runOnUiThread(() -> LeyoInfoVerify.getInstance().showProtocolView(activity, param, new LeyoProtocolCallback() {
            @Override
            public void onAccept() {
                LogUtils.log("sdk showPrivacyView onAccept");
                if (SdkManager.getInstance().getPrivacyViewListener() != null) {
                    activity.runOnUiThread(() -> SdkManager.getInstance().getPrivacyViewListener().onAccept());
                }
            }

            @Override
            public void onReject() {
                LogUtils.log("sdk showPrivacyView onReject");
                if (SdkManager.getInstance().getPrivacyViewListener() != null) {
                    activity.runOnUiThread(() -> SdkManager.getInstance().getPrivacyViewListener().onReject());
                }
            }
        }));
    }

    /**
     * Starts the Leyo SDK with an empty device id and the debug flag for both logging and
     * networking; its callback is the only place that reports init success or failure to the game.
     */
    private void initLeYoSDK(Activity activity, String appId, String channel, boolean isDebug) {
        LeyoInitParam param = new LeyoInitParam.Builder()
                .setLeyoAppid(appId).setDid("")
                .setChannel(channel).setLogDebug(isDebug).setNetDebug(isDebug)
                .build();
        LeyoSDK.getInstance().initSDK(activity, param, new LeyoSDKInitCallback() {
            @Override
            public void onInitialized(boolean result, int realNameType) {
                LogUtils.log("sdk onInitialized, result: " + result + " realNameType: " + realNameType);
                // Stored before posting to the UI thread, so m_realNameType is already set when
                // the listener's onSuccess runs.
                m_realNameType = realNameType;
                activity.runOnUiThread(() -> {
                    if (SdkManager.getInstance().getSdkInitializeListener() != null) {
                        if(result) {
                            SdkManager.getInstance().getSdkInitializeListener().onSuccess(realNameType);
                        }
                        else {
                            // A failed Leyo init reaches the listener with an empty message,
                            // unlike the config-key failures in init, which name the missing key.
                            SdkManager.getInstance().getSdkInitializeListener().onFailed("");
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化转化SDK和AppLog
     */
    private void initAppLog(Context context, Activity activity, String appId, String channel) {
        // Returns without any listener callback when context is null, so an AppLog setup problem
        // never affects the init result the game sees.
        if (context == null) {
            LogUtils.log("sdk initAppLog context is null");
            return;
        }

        // AppLog gets the same channel as the Leyo SDK; the app id is the leyo_appLog_app_id value
        // that init has already checked.
        InitConfig config = new InitConfig(appId, channel);
        //设置域名类型，缺省值为0。可选值：0：默认 (即中国)；1：国内；2：海外
        config.setUriConfig(0);
        //不允许采集设备唯一标识 IMEI
        config.setImeiEnable(false);
        // Automatic event tracking and AppLog's own logging are both turned off, so only events
        // reported on purpose, such as the register conversion in checkRealName, are sent.
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);
        // Set on the AppLog class itself rather than on this config, and before AppLog.init, so it
        // is already active when the first data is sent.
        AppLog.setEncryptAndCompress(true);
        // 设置 play 上报开关
        config.setEnablePlay(true);
        // 记得在AppLog.init之前调用初始化
        BDConvert.INSTANCE.init(context, activity);
        // 初始化AppLog
        AppLog.init(context, config);
        Log.d("sdk_logger", "sdk initAppLog end");
    }

    /**
     * track, timeEvent and the property setters below pass straight through to the analytics
     * provider and do nothing if init has not created one.
     */
    @Override
    public void track(String eventName, String properties) {
        if (analyticsProvider != null) {
            analyticsProvider.track(eventName, properties);
        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (analyticsProvider != null) {
            analyticsProvider.timeEvent(eventName);
        }
    }

    @Override
    public void setAccountId(String accountId) {
        if (analyticsProvider != null) {
            analyticsProvider.setAccountId(accountId);
        }
    }

    /**
     * The argument order is switched here: the provider takes the type first and the properties
     * second.
     */
    @Override
    public void setUserProperties(String properties, String type) {
        if (analyticsProvider != null) {
            analyticsProvider.setUserProperties(type, properties);
        }
    }

    @Override
    public void setSuperProperties(String properties) {
        if (analyticsProvider != null) {
            analyticsProvider.setSuperProperties(properties);
        }
    }

    /**
     * Loading and showing the tools view do nothing before init; readiness and load results come
     * only from the provider.
     */
    @Override
    public void loadRewardAd() {
        if (rewardAdProvider != null) {
            rewardAdProvider.loadRewardAd();
        }
    }

    @Override
    public void showCsjToolsView() {
        if (rewardAdProvider != null) {
            rewardAdProvider.showToolsView();
        }
    }

    /**
     * Reports false when no provider exists, so a caller that checks this before playRewardAd
     * never tries to play before init.
     */
    @Override
    public boolean isRewardAdReady() {
        return rewardAdProvider != null && rewardAdProvider.isRewardAdReady();
    }

    /**
     * Forwards each ad event to the reward-ad listener on the UI thread; with no provider it
     * returns without calling any listener.
     */
    @Override
    public void playRewardAd() {
        if (rewardAdProvider == null) {
            return;
        }

        rewardAdProvider.playRewardAd(new IRewardAdProvider.PlayRewardAdListener() {
            @Override
            public void onAdShow() {
                // The current activity is looked up each time an event arrives rather than
                // captured once, so events are posted to whichever activity is current when the ad
                // reports them.
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onAdShow());
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onAdVideoBarClick());
                }
            }

            @Override
            public void onAdClose() {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onAdClose());
                }
            }

            @Override
            public void onVideoComplete() {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onVideoComplete());
                }
            }

            @Override
            public void onVideoError() {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onVideoError());
                }
            }

            // Passes on the validity flag, eCPM, network name and ad id exactly as the provider
            // reports them, with no checks or changes.
            @Override
            public void onRewardArrived(boolean isRewardValid, String eCpm, String adnName, String adId) {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onRewardArrived(isRewardValid, eCpm, adnName, adId));
                }
            }

            @Override
            public void onSkippedVideo() {
                if (SdkManager.getInstance().getCsjRewardAdsListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getCsjRewardAdsListener().onSkippedVideo());
                }
            }
        });
    }

    /**
     * Both lifecycle hooks only log; no connected service is told about the app going to the
     * background or foreground.
     */
    @Override
    public void enterBackground() {
        LogUtils.log("sdk enterBackground");
    }

    @Override
    public void enterForeground() {
        LogUtils.log("sdk enterForeground");
    }

    /**
     * Uses the Leyo user id as the device id, the same value sent as uid in realNameApi and
     * getAntiAddiction.
     */
    @Override
    public String getDeviceId() {
        String did = IDUtil.getUserId(ActivityUtils.getInstance().getCurrentActivity());
        LogUtils.log("getDeviceId via sdk: " + did);
        return did;
    }

    /**
     * On Android 10 and later the image is written through MediaStore without asking for
     * permission. On older versions WRITE_EXTERNAL_STORAGE is asked for first if it is missing,
     * and the save waits for handlePermissionResult.
     */
    private void checkPermissionSaveAlbum() {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // Android 10+ 无需动态申请权限，直接保存
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToAlbumDirectly(screenShotBytes);
        } else {
            // 检查并申请WRITE_EXTERNAL_STORAGE权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Asking for permission is asynchronous and returns at once; nothing is saved
                // here, and the host must forward the result to handlePermissionResult or the
                // pending bytes are never written.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            } else {
                saveToAlbumDirectly(screenShotBytes);
            }
        }
    }

    /**
     * Inserts an image entry into the shared MediaStore and writes the bytes into it, then reports
     * to the save listener. It runs on the calling thread; only the listener calls are posted to
     * the UI thread.
     */
    private void saveToAlbumDirectly(byte[] screenShotBytes) {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // A millisecond timestamp keeps names distinct across saves, for example
        // screenshot_1700000000000.jpg; the MIME type is always JPEG whatever the bytes hold.
        String fileName = "screenshot_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // RELATIVE_PATH exists only from Android 10, so it is set only there; older versions use
        // the MediaStore default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }

        ContentResolver resolver = activity.getContentResolver();
        // A null uri means the entry could not be created; the method reports failure and returns
        // before opening any stream.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.d("sdk_logger", "saveToAlbum: 创建文件失败");
            if (SdkManager.getInstance().getSaveToAlbumListener() != null) {
                ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSaveToAlbumListener().onFailed("创建文件失败"));
            }
            return;
        }

        // Try-with-resources closes the stream even when write throws, and the IOException branch
        // turns that error into a failure message for the listener.
        try (OutputStream fos = resolver.openOutputStream(uri)) {
            if (fos != null) {
                fos.write(screenShotBytes);
                Log.d("sdk_logger", "saveToAlbum: 保存到相册成功");
                if (SdkManager.getInstance().getSaveToAlbumListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSaveToAlbumListener().onSuccess());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("sdk_logger", "saveToAlbum: 保存图片发生了异常，error：" + e.getMessage());
            if (SdkManager.getInstance().getSaveToAlbumListener() != null) {
                ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSaveToAlbumListener().onFailed("保存失败, e: " + e.getMessage()));
            }
        }
    }

    /**
     * 保存图片到相册，需要保存相册权限
     * @param bytes 图片字节数组
     */
    @Override
    public void saveToAlbum(byte[] bytes) {
        // Stores the bytes in the shared field before the permission check, because
        // handlePermissionResult reads them from there after the user answers.
        screenShotBytes = bytes;
        checkPermissionSaveAlbum(); // 检查权限
    }

    /**
     * 用外部应用打开网址
     * @param url 网址链接
     */
    @Override
    public void openUrl(String url) {
        LogUtils.log("sdk start openUrl: " + url);

        // Null, empty and whitespace-only URLs are rejected with only a log line; no listener is
        // involved.
        if (url == null || url.trim().isEmpty()) {
            LogUtils.log("sdk openUrl failed: url is empty");
            return;
        }

        // Needs the current activity both to start the intent and to post to the UI thread, so
        // without one it stops here.
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        if (activity == null) {
            LogUtils.log("sdk openUrl failed: activity is null");
            return;
        }

        // Starts the intent directly when already on the main thread; otherwise it posts the start
        // to the UI thread, since the activity is started from there.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK opens the viewer in its own task, separate from the game's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 在主线程中启动Activity
            if (Looper.myLooper() == Looper.getMainLooper()) {
                activity.startActivity(intent);
            } else {
                activity.runOnUiThread(() -> activity.startActivity(intent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     * @param screenShotBytes 图片截屏字节数组
     * @param shareChannel 分享渠道
     * @param shareUrl 分享链接
     */
    @Override
    public void share(byte[] screenShotBytes, int shareChannel, String shareUrl) {
        // Hands the current activity and all arguments to ShareManager; what the channel number
        // selects is left to ShareManager.
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        if (activity == null) {
            LogUtils.log("sdk share failed: activity is null");
            return;
        }
        ShareManager.getInstance().share(activity, screenShotBytes, shareChannel, shareUrl);
    }

    /**
     * 获取分享列表
     */
    @Override
    public void getSocialList() {
        // Passes straight to ShareManager; how the list is returned is up to ShareManager.
        ShareManager.getInstance().getSocialList();
    }

    /**
     * Must be called by the host activity's permission-result handler; results with any other
     * request code are ignored, so other permission requests pass through untouched.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // 保存相册权限请求结果处理
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // Checks only the first result, since checkPermissionSaveAlbum asks for just one
            // permission; an empty result array counts as a denial and reports a failure.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("sdk_logger", "相册权限已授予");
                saveToAlbumDirectly(screenShotBytes);
            } else {
                Log.d("sdk_logger", "相册权限被拒绝");
                if (SdkManager.getInstance().getSaveToAlbumListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSaveToAlbumListener().onFailed("相册权限被拒绝"));
                }
            }
        }
    }
}
