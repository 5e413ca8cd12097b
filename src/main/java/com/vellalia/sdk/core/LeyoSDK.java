/*
 * Public entry point of the SDK: a lazily created singleton whose methods forward each call to the
 * matching singleton in the core, login, binding, tracking and game-data packages, checking little
 * themselves. initSDK has to run first, because the account-binding query and bind requests check
 * LeyoCore's initialized state, and the binding view reads the Activity that LeyoCore stores.
 * initSDK applies the log and HTTP debug flags on the UI thread before it hands the app id, device
 * id and channel to LeyoCore. login chooses between a silent game-server login and the login view
 * by the param's account-login flag. Results come back through the supplied callbacks, except for
 * getDeviceId, which returns its value directly.
 */
package com.vellalia.sdk.core;

import android.app.Activity;

import com.vellalia.sdk.core.binding.LeyoAccountBinding;
import com.vellalia.sdk.core.binding.LeyoMobileBindingView;
import com.vellalia.sdk.core.binding.LeyoMobileChangeView;
import com.vellalia.sdk.core.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.LeyoQuestionnaire;
import com.vellalia.sdk.core.gameData.bean.LeyoQuestionnaireParam;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireListCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireSubmitCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLogin;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.LeyoLoginView;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.tracking.LeyoQuerySDKEventParam;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;

public class LeyoSDK {

    private static LeyoSDK instance;
    /**
     * Returns the one shared instance and creates it on the first call.
     */
    public static LeyoSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoSDK.class) {
                instance = new LeyoSDK();
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param initParam 必选 参数相关修改请参考{@link LeyoInitParam}类注释
     * @param callback 必选
     */
    public void initSDK(final Activity activity, final LeyoInitParam initParam, final LeyoSDKInitCallback callback) {
        // A null initParam fails at once with code 1 and never touches activity. When initParam is
        // given, activity must be non-null because runOnUiThread is called on it.
        if (initParam == null) {
            LeyoLogUtil.logE("LeyoSDK initSDK: initParam is null");
            if (callback != null) {
                callback.onInitialized(false, 1);
            }
        } else {
            LeyoLogUtil.logI("LeyoSDK initSDK: initParam: " + initParam);
            // The three steps run on the UI thread in this order, so the log and network logging
            // flags are set before LeyoCore starts initializing. The callback is passed on to
            // LeyoCore and is never called from this branch.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1.日志输出
                    LeyoLogUtil.setDebug(initParam.mLogDebug);
                    // 2.http输出
                    LeyoHttpParams.setLogger(initParam.mNetDebug);
                    // 3.执行SDK初始化
                    LeyoCore.getInstance().initSDK(activity, initParam.mLeyoAppid, initParam.mDid, initParam.mChannel, callback);
                }
            });
        }
    }

    /**
     * 创建登录视图
     *
     * @param param    必选 参数相关修改请参考 {@link LeyoLoginParam}类注释
     * @param callback 必选 用于接收登录状态回调
     */
    public void login(final LeyoLoginParam param, final LeyoLoginCallback callback) {
        if (param == null) {
            LeyoLogUtil.logE("LeyoSDK initSDK: loginParam is null");
            if (callback != null) {
                // The failure code is the string "-101", passed through onLoginFailed rather than
                // an init callback.
                callback.onLoginFailed("-101", "loginParam is null");
            }
        } else {
            // When mIsAccountLogin is false, the headless game-server login runs; when it is true,
            // the login UI is shown. Both paths receive the same param and callback.
            if (!param.mIsAccountLogin) {
                // 不展示登录界面
                LeyoGameServerLogin.getInstance().login(param, callback);
            } else {
                // 展示登录界面
                LeyoLoginView.getInstance().login(param, callback);
            }
        }
    }

    /**
     * 登出接口
     * */
    public void logout(final Activity activity) {
        // Logout always goes through LeyoLogin, whichever of the two login paths was used.
        LeyoLogin.getInstance().logout(activity);
    }

    /**
     * 不展示界面的登录（已废弃）
     *
     * @param realNameType 实名类型
     * @param callback     用于接收登录状态回调
     */
    @Deprecated
    public void login(int realNameType, LeyoLoginCallback callback) {
        // Passes realNameType through unchanged to the game-server login.
        LeyoGameServerLogin.getInstance().login(realNameType, callback);
    }

    /**
     * 帐号登录（已废弃）
     *
     * @param loginKey 登录用钥匙
     * @param callback 用于接收登录状态回调
     */
    @Deprecated
    public void lyLogin(String loginKey, LeyoLoginCallback callback) {
        LeyoGameServerLogin.getInstance().lyLogin(loginKey, callback);
    }

    /**
     * 事件打点
     *
     * @param param    打点参数
     * @param callback 回调
     */
    public void querySDKEvent(LeyoQuerySDKEventParam param, LeyoQuerySDKEventCallback callback) {
        // Forwards the event query unchanged; the result arrives only through callback.
        LeyoTracking.getInstance().querySDKEvent(param, callback);
    }

    /**
     * 查询是否绑定手机号
     */
    public void queryPhoneBindInfo(LeyoAccountBindingCallback callback) {
        // Only queries the server and shows no UI. See LeyoAccountBinding.queryPhoneBind for the
        // failure codes.
        LeyoAccountBinding.getInstance().queryPhoneBind(callback);
    }


    /**
     * 绑定手机号
     * 绑定成功的状态通过回调查询
     *
     * @param callback 绑定回调
     */
    public void bindPhone(LeyoAccountBindingCallback callback) {
        // Opens the binding dialog. The callback hears success only after the server confirms the
        // bind, or a failure when the user cancels.
        LeyoMobileBindingView.getInstance().bindingPhone(callback);
    }


    /**
     * 换绑手机号
     *
     * @param callback 换绑回调
     */
    public void changePhone(LeyoAccountBindingCallback callback) {
        // Delegates the whole flow, dialog included, to LeyoMobileChangeView.
        LeyoMobileChangeView.getInstance().changePhone(callback);
    }


    /**
     * 获取问卷列表
     */
    public void getQuestionnaireList(LeyoQuestionnaireListCallback callback) {
        LeyoQuestionnaire.getInstance().getQuestionnaireList(callback);

    }

    /**
     * 提交问卷答案
     *
     * @param param 问卷答案参数
     */
    public void submitQuestionnaire(LeyoQuestionnaireParam param, LeyoQuestionnaireSubmitCallback callback) {
        LeyoQuestionnaire.getInstance().submitQuestionnaire(param, callback);
    }

    /**
     * 上报数据
     *
     * @param param 数据参数
     */
    public void setRecord(LeyoRecordParam param) {
        // Takes no callback, so the caller gets no result from the upload.
        LeyoGameServerData.getInstance().setRecord(param);
    }

    /**
     * 查询数据
     */
    public void getRecord(LeyoRecordCallback callback) {
        LeyoGameServerData.getInstance().getRecord(callback);
    }

    /**
     * 获取设备号
     */
    public String getDeviceId(Activity activity) {
        // Returns synchronously whatever LeyoCore reports for this Activity.
        return LeyoCore.getInstance().getDeviceId(activity);
    }
}
