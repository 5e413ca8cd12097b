/*
 * Implements the framework's user interface (login, logout, phone binding, cloud game data, redeem
 * codes and mail) by passing each call to a Leyo SDK singleton and relaying its result to the
 * matching listener held by SdkManager. Every method fetches the current activity before calling
 * the SDK and, apart from logout, posts its listener callbacks through that activity's
 * runOnUiThread. A callback is skipped when no listener of that kind is registered. Login builds
 * its parameters from XmlUtils keys and the real-name type held by Sdk, and a successful login
 * initialises ShareManager. The class keeps no state beyond its singleton instance.
 */
package com.lordario.sdk.channel.dbs_domestic;

import android.app.Activity;

import com.lordario.sdk.channel.dbs_domestic.share.ShareManager;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.IUserBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.binding.bean.LeyoAccountBindingResult;
import com.vellalia.sdk.core.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.core.email.LeyoEmail;
import com.vellalia.sdk.core.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.core.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.login.LeyoLoginParam;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.redeemCode.LeyoRedeemCode;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.core.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

public class User implements IUserBase {

    /**
     * volatile makes the fully built object visible to threads that read this field outside the
     * lock in getInstance.
     */
    private static volatile User instance;

    private User() {}

    public static User getInstance() {
        if (instance ==null) {
            synchronized (User.class) {
                // The second null check, taken inside the lock, stops two threads that both passed
                // the first check from each creating an instance.
                if (instance ==null) {
                    instance =new User();
                }
            }
        }
        return instance;
    }

    @Override
    public void login(int loginMode) {
        LeyoLoginParam loginParam = null;
        // The value is set only on the mode-1 parameter, but both outcomes log it.
        int realNameType = Sdk.getInstance().m_realNameType;
        // All four keys are read on every call. Mode 1 uses only leyo_channel, and mode 2 uses
        // only the other three.
        String leyo_channel = XmlUtils.getValueForKey("leyo_channel");
        String leyo_privacy_url = XmlUtils.getValueForKey("leyo_privacy_url");
        String leyo_user_url = XmlUtils.getValueForKey("leyo_user_url");
        String leyo_wx_appid = XmlUtils.getValueForKey("leyo_wx_appid");
        // Mode 1 builds a non-account login with an empty uid, the real-name type from Sdk and the
        // channel value, with isUnion set to false.
        if (loginMode ==1) { //一键登录模式
            loginParam = new LeyoLoginParam.Builder()
                    .isAccountLogin(false)
                    .setUid("")
                    .setRealNameType(realNameType)
                    .setCid(leyo_channel)
                    .isUnion(false)
                    .build();
        } else if (loginMode ==2) {//手机号登录模式
            // Mode 2 builds an account login that carries the privacy URL, the user URL and the
            // leyo_wx_appid value. It sets no real-name type and no channel.
            loginParam = new LeyoLoginParam.Builder()
                    .isAccountLogin(true)
                    .setPrivacyUrl(leyo_privacy_url)
                    .setUserUrl(leyo_user_url)
                    .setWxAppid(leyo_wx_appid)
                    .build();
        }
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The value is copied into a new local because loginParam is assigned more than once and
        // so cannot be captured by the lambda below.
        LeyoLoginParam loginParamFinal = loginParam;
        // The SDK login starts on the UI thread. The same activity is later used for the listener
        // post and for ShareManager.
        activity.runOnUiThread(() -> {
            LeyoSDK.getInstance().login(loginParamFinal, new LeyoLoginCallback() {
                @Override
                public void onLoginSuccess(LeyoLoginResult result) {
                    // The result fields are copied into locals so the log line and the posted
                    // lambda report the same values. The lambda needs them as effectively final
                    // captures in any case.
                    String userId = result.getUserId();
                    long cruTime = result.getCruTime();
                    String uid = result.getUid();
                    int loginType = result.getLoginType();
                    int status = result.getStatus();
                    int purchaseSwitch = result.getPurchaseSwitch();
                    long createTimestamp = result.getCreateTime();
                    String createDate = result.getCreateDate();
                    LogUtils.log("sdk onLoginSuccess, real_name_type: " + realNameType + " userId: " + userId + " curTime: " + cruTime +
                            " uid: " + uid + " loginType: " + loginType + " status: " + status + " purchaseSwitch: " + purchaseSwitch +
                            " createTimestamp: " + createTimestamp + " createDate: " + createDate);
                    // The listener receives loginType from the result, not the loginMode that was
                    // passed in, followed by the other seven fields in the order read.
                    if (SdkManager.getInstance().getLoginListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getLoginListener().onSuccess(loginType, userId, uid, cruTime, status, purchaseSwitch, createTimestamp, createDate)
                        );
                    }
                    // ShareManager is initialised only on success, and it uses the activity
                    // captured when login began. A failed login never reaches it.
                    ShareManager.getInstance().init(activity);
                }

                @Override
                public void onLoginFailed(String errCode, String errMsg) {
                    LogUtils.log("sdk onLoginFailed, real_name_type: " + realNameType + " errCode: " + errCode + ", errMsg: " + errMsg);
                    // On failure the listener receives only the SDK's errCode and errMsg.
                    if (SdkManager.getInstance().getLoginListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getLoginListener().onFailed(errCode, errMsg)
                        );
                    }
                }
            });
        });
    }

    @Override
    public void logout() {
        LogUtils.log("sdk start logout");
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The activity goes straight to the SDK. No SdkManager listener is told about logout.
        LeyoSDK.getInstance().logout(activity);
    }

    @Override
    public void queryBindState() {
        LogUtils.log("sdk start queryBindState");
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // Unlike bind and changeBind, this query is issued from the calling thread instead of
        // being posted to the UI thread. Only the listener callbacks are posted.
        LeyoSDK.getInstance().queryPhoneBindInfo(new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess(LeyoAccountBindingResult result) {
                boolean isBind = result.isBind();
                String uid = result.getUid();
                String phoneNumber = result.getPhone_number();
                LogUtils.log("sdk queryBindState success, isBind: " + isBind + " uid: " + uid + " phoneNumber: " + phoneNumber);
                // The first argument tells the shared bind listener which operation answered: 1
                // here, 2 for bind and 3 for changeBind. The fifth argument is 2 in all three
                // methods. The last argument is true only in changeBind.
                if (SdkManager.getInstance().getBindListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getBindListener().onSuccess(1, isBind, uid, phoneNumber, 2, false)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk queryBindState failed, errCode: " + errCode + " errMsg: " + errMsg);
                // Failures carry the same operation code, 1, so the listener can tell which
                // request failed.
                if (SdkManager.getInstance().getBindListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getBindListener().onFailed(1, errCode, errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void bind() {
        LogUtils.log("sdk start bindPhone");
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        activity.runOnUiThread(() -> {
            // bindPhone is called on the UI thread. Its results reach the bind listener with
            // operation code 2.
            LeyoSDK.getInstance().bindPhone(new LeyoAccountBindingCallback() {
                @Override
                public void onSuccess(LeyoAccountBindingResult result) {
                    boolean isBind = result.isBind();
                    String uid = result.getUid();
                    String phoneNumber = result.getPhone_number();
                    LogUtils.log("sdk bindPhone success, isBind: " + isBind + " uid: " + uid + " phoneNumber: " + phoneNumber);
                    if (SdkManager.getInstance().getBindListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getBindListener().onSuccess(2, isBind, uid, phoneNumber, 2, false)
                        );
                    }
                }

                @Override
                public void onFailed(String errCode, String errMsg) {
                    LogUtils.log("sdk bindPhone failed, errCode: " + errCode + " errMsg: " + errMsg);
                    if (SdkManager.getInstance().getBindListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getBindListener().onFailed(2, errCode, errMsg)
                        );
                    }
                }
            });
        });
    }

    @Override
    public void changeBind() {
        LogUtils.log("sdk start changeBindPhone");
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        activity.runOnUiThread(() -> {
            LeyoSDK.getInstance().changePhone(new LeyoAccountBindingCallback() {
                @Override
                public void onSuccess(LeyoAccountBindingResult result) {
                    boolean isBind = result.isBind();
                    String uid = result.getUid();
                    String phoneNumber = result.getPhone_number();
                    LogUtils.log("sdk changeBindPhone success, isBind: " + isBind + " uid: " + uid + " phoneNumber: " + phoneNumber);
                    // The payload matches bind, except that the operation code is 3 and the final
                    // flag is true.
                    if (SdkManager.getInstance().getBindListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getBindListener().onSuccess(3, isBind, uid, phoneNumber, 2, true)
                        );
                    }
                }

                @Override
                public void onFailed(String errCode, String errMsg) {
                    LogUtils.log("sdk changeBindPhone failed, errCode: " + errCode + " errMsg: " + errMsg);
                    if (SdkManager.getInstance().getBindListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getBindListener().onFailed(3, errCode, errMsg)
                        );
                    }
                }
            });
        });
    }

    @Override
    public void uploadGameData(String gameData) {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // gameData is uploaded as given. On success the listener gets the result's last time and
        // current time, in that order.
        LeyoGameServerData.getInstance().uploadGameData(activity, gameData, new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean result) {
                long lastTime = result.getLastTime();
                long curTime = result.getCurTime();
                LogUtils.log("sdk onUploadGameDataSuccess, uploadTime: " + lastTime + " curTime: " + curTime);
                if (SdkManager.getInstance().getGameDataUploadListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataUploadListener().onSuccess(lastTime, curTime)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk onUploadGameDataFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                // Only errMsg reaches the listener. errCode is written to the log and then
                // dropped, as in the other game-data and mail failure paths.
                if (SdkManager.getInstance().getGameDataUploadListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataUploadListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void requestGameData() {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // Besides the activity, the request sends nothing. The saved data and its metadata come
        // back only through the callback.
        LeyoGameServerData.getInstance().requestGameData(activity, new LeyoGameServerDataRequestCallback() {
            @Override
            public void onSuccess(LeyoRequestDataBean result) {
                String data = result.getGameData();
                long lastUploadTime = result.getLastTime();
                String version = result.getVer();
                long curTime = result.getCurTime();
                LogUtils.log("sdk onRequestGameDataSuccess, data: " + data + " lastUploadTime: " + lastUploadTime +
                        " version: " + version + " curTime: " + curTime);
                // The listener receives the data string, the last upload time, the version and the
                // current time, in that order.
                if (SdkManager.getInstance().getGameDataRequestListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataRequestListener().onSuccess(data, lastUploadTime, version, curTime)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk onRequestGameDataFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getGameDataRequestListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataRequestListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void deleteGameData() {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The delete sends only the activity and returns no payload on success, so the success
        // listener takes no arguments.
        LeyoGameServerData.getInstance().deleteGameData(activity, new LeyoGameServerDataDeleteCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("sdk onDeleteGameDataSuccess");
                if (SdkManager.getInstance().getGameDataDeleteListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataDeleteListener().onSuccess()
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk onDeleteGameDataFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getGameDataDeleteListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getGameDataDeleteListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void redeemCodeSwitch() {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // open is forwarded as the raw int from the SDK. This class does not interpret it.
        LeyoRedeemCode.getInstance().redeemCodeSwitch(activity, new LeyoRedeemCodeSwitchCallback() {
            @Override
            public void onResult(int open) {
                LogUtils.log("sdk onRedeemCodeSwitch, open: " + open);
                if (SdkManager.getInstance().getRedeemCodeSwitchListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getRedeemCodeSwitchListener().onResult(open)
                    );
                }
            }
        });
    }

    @Override
    public void useRedeemCode(String code) {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // code is forwarded as given. Unlike the game-data and mail paths, both errCode and errMsg
        // reach this listener on failure.
        LeyoRedeemCode.getInstance().useRedeemCode(activity, code, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("sdk onUseRedeemCodeSuccess, data: " + data);
                if (SdkManager.getInstance().getUseRedeemCodeListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getUseRedeemCodeListener().onSuccess(data)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk onUseRedeemCodeFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getUseRedeemCodeListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getUseRedeemCodeListener().onFailed(errCode, errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void getMailList() {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The mail list arrives as a single string and is passed on without parsing.
        LeyoEmail.getInstance().getEmailInfo(activity, new LeyoEmailInfoCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("sdk getMailList onSuccess, emailInfo: " + data);
                if (SdkManager.getInstance().getMailListListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getMailListListener().onSuccess(data)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk getMailList onFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getMailListListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getMailListListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void readMail(int mailId) {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // mailId is captured from the argument and echoed back to the listener on success, so the
        // listener learns which mail was read without the SDK returning it.
        LeyoEmail.getInstance().readEmail(activity, mailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("sdk readMail " + mailId + " success");
                if (SdkManager.getInstance().getReadMailListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getReadMailListener().onSuccess(mailId)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk readMail " + mailId + " failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getReadMailListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getReadMailListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void getMailReward(int mailId) {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // receiveEmail is called with the same mailId. Success echoes that id, and failure passes
        // only errMsg.
        LeyoEmail.getInstance().receiveEmail(activity, mailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("sdk getMailReward " + mailId + " success");
                if (SdkManager.getInstance().getMailRewardListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getMailRewardListener().onSuccess(mailId)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk getMailReward " + mailId + " failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getMailRewardListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getMailRewardListener().onFailed(errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void deleteMail(int mailId) {
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // This follows the same pattern as readMail and getMailReward but reports to its own
        // listener. That listener is what tells a delete result apart from the other two mail
        // actions.
        LeyoEmail.getInstance().deleteEmail(activity, mailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("sdk deleteMail " + mailId + " success");
                if (SdkManager.getInstance().getDeleteMailListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getDeleteMailListener().onSuccess(mailId)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk deleteMail " + mailId + " failed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getDeleteMailListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getDeleteMailListener().onFailed(errMsg)
                    );
                }
            }
        });
    }
}
