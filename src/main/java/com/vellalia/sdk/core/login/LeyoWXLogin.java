/*
 * Logs in with WeChat through the Tencent open SDK, exchanges the authorization code for an openid
 * through a server call, and caches that openid in shared preferences. initSDK must run first. It
 * registers the appid with the WeChat API and hands the appid to LeyoWXEntryActivity. login saves
 * the callback and then either answers at once from the cached openid or sends a SendAuth request.
 * The response passed to handleResp leads to getOpenId, whose server reply ends in loginSucc or
 * loginFail. Every outcome is reported through the callback saved by the most recent login call.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.callback.LeyoThirdLoginCallback;
import com.vellalia.sdk.core.login.wxapi.LeyoWXEntryActivity;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信登录类
 * <p>
 * LeyoWXLogin.getInstance().initSDK(this, "appid");//初始化SDK，必需传入微信appid
 * LeyoWXLogin.getInstance().login(new LeyoThirdLoginCallback() {//登录
 * @Override public void onLoginSuccess(String openId, String status) {//微信openid
 * }
 * <p>
 * @Override public void onLoginFailed(String status, String msg) {//登录失败
 * }
 * });
 */
public class LeyoWXLogin {
    private static LeyoWXLogin instance;
    private Activity mActivity;
    /**
     * Created in initSDK; while it is null, login reports the SDK as not initialized.
     */
    private IWXAPI api;
    private String mAppid;//微信appid
    /**
     * A non-empty value stored under this key lets login succeed without asking WeChat again.
     */
    private final String LEYO_WX_OPENID = "leyo_wx_openid";//登录成功缓存微信openid key
    /**
     * Set by each login call and used by loginSucc and loginFail, so a second login made before
     * the first finishes receives the first one's result too.
     */
    private LeyoThirdLoginCallback mLeyoThirdLoginCallback;
    /**
     * Makes initSDK take effect only once; later calls, even with a different appid, change
     * nothing.
     */
    private boolean isInitSDK = false;//是否初始化SDK了

    public static LeyoWXLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoWXLogin.class) {
                instance = new LeyoWXLogin();
            }
        }
        return instance;
    }

    public LeyoWXLogin() {
    }

    /**
     * 初始化SDK，必需传入微信appid
     */
    public void initSDK(Activity activity, String appid) {
        // Returning early keeps the activity and appid from the first call.
        if (isInitSDK) {
            return;
        }
        mActivity = activity;
        mAppid = appid;
        LeyoLogUtil.logV("WX appid: " + mAppid);
        // The entry activity receives the same appid that is registered with the API below.
        LeyoWXEntryActivity.setWXAppid(mAppid);

        // The last argument, true, asks the SDK to check the app signature, which is why the
        // install check below can also fail on a signature mismatch.
        api = WXAPIFactory.createWXAPI(mActivity, mAppid, true);
        api.registerApp(mAppid);
        LeyoLogUtil.logV("WX api: " + api);
        isInitSDK = true;
    }

    /**
     * 获取微信登录api
     *
     * @return IWXAPI
     */
    public IWXAPI getWXAPI() {
        return api;
    }

    /**
     * 登录
     */
    public void login(LeyoThirdLoginCallback callback) {
        // Saved before the checks so that the early failures below reach this callback.
        mLeyoThirdLoginCallback = callback;
        //判断IWXAPI是否为空，空则返回登录失败
        if (api == null) {
            // Local failures use the status "-1".
            loginFail("-1", "WeChat SDK not initialized");
            return;
        }

        //判断本机是否安装微信，未安装则返回登录失败
        if (!api.isWXAppInstalled()) {
            loginFail("-1", "WeChat client not installed or WeChat app signature check failed");
            return;
        }

        //判断缓存中是否有微信openid
        String wxOpenId = SPUtil.getStringSP(mActivity, LEYO_WX_OPENID);
        // A cached openid completes the login synchronously, inside this call, without contacting
        // WeChat or the server.
        if (!TextUtils.isEmpty(wxOpenId)) {
            //有缓存，返回登录成功
            loginSucc(wxOpenId);
        } else {
            //无缓存，调用微信登录
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_leyo";
            // The result comes back asynchronously and must be passed to handleResp before the
            // callback fires.
            api.sendReq(req);
        }
    }

    /**
     * 登录回调
     */
    public void handleResp(BaseResp baseResp) {
        // Responses of any other type are ignored and no callback is made for them.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            LeyoLogUtil.logI("handleResp: " + resp.errCode);
            // Only ERR_OK moves on to the code exchange; any other errCode, such as a user cancel,
            // is reported with that errCode as text.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //用户同意
                getOpenId(resp.code);
            } else {
                //用户拒绝或者取消
                loginFail(String.valueOf(resp.errCode), resp.errStr);
            }
        }
    }

    /**
     * 获取微信openid
     */
    private void getOpenId(String code) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("code", code);
            // The server receives the app's package name together with the one-time code.
            jsonParams.put("package", mActivity.getPackageName());

            // As in the guest login, the key and IV are captured so the reply can be decrypted
            // with the pair that encrypted the request.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            HashMap<String, String> headers = LeyoHttpParams.getHeaders("LeyoWXLogin", aesKey, iv);
            String body = LeyoHttpParams.getBody(jsonParams.toString(), aesKey, iv);
            NetManager.getInstance(mActivity).doPostWithJson("https://api.sdk.example/api/v2.Oauth/wx_openid", body, headers, new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoWXLogin login onReqSuccess\n" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int status = result.getInt("status");
                        // Only a status of 200 carries encrypted data holding the openid; any
                        // other status is passed on with the outer message.
                        if (status == 200) {//获取微信openid成功
                            String data = LeyoHttpParams.decryptData(result, aesKey, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            String openid = jsonObject.getString("openid");
                            loginSucc(openid);
                        } else {
                            //获取微信openid失败，返回登录错误原因
                            loginFail(String.valueOf(status), result.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoWXLogin login Exception2222\n" + e.getMessage());
                        // A parse or decrypt failure, or a missing openid or message field,
                        // becomes status "-1".
                        loginFail("-1", e.getMessage());
                    }
                }

                @Override
                public void onReqFailed(String errString) {
                    LeyoLogUtil.logE("LeyoWXLogin login onReqFailed\n" + errString);
                    // Every transport failure is reported as "404".
                    loginFail("404", errString);
                }
            });
        } catch (Exception e) {
            // Failures while building the request are only logged; the saved callback is not
            // invoked.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoWXLogin login Exception1111\n" + e.getMessage());
        }
    }

    /**
     * 登录成功
     */
    private void loginSucc(String openId) {
        //保存微信openid
        SPUtil.setStringSP(mActivity, LEYO_WX_OPENID, openId);
        // The openid is cached before reporting, so the next login skips authorization; the second
        // argument is always an empty string.
        if (mLeyoThirdLoginCallback != null) {
            //返回登录信息
            mLeyoThirdLoginCallback.onLoginSuccess(openId, "");
        }
    }

    /**
     * 登录失败
     */
    private void loginFail(String status, String msg) {
        if (mLeyoThirdLoginCallback != null) {
            //返回登录错误原因
            mLeyoThirdLoginCallback.onLoginFailed(status, msg);
        }
    }

    /**
     * 获取微信appid
     *
     * @return String
     */
    public String getAppid() {
        return mAppid;
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Writing an empty string clears the cache because login treats an empty value the same as
        // a missing one.
        SPUtil.setStringSP(mActivity, LEYO_WX_OPENID, "");
    }

}
