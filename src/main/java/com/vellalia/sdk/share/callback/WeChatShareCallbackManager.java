/*
 * Receives WeChat SDK responses through LeyoWXEntryActivity and turns send-message responses into
 * calls on the last share callback that was set. The singleton is built when the class loads.
 * LeyoWX sets the callback in share and the platform id in shareImg before each send, and each
 * response is matched to whatever was set most recently. If no platform is ever set, success
 * reports SHARE_TYPE_WECHAT_FRIENDS.
 */
package com.vellalia.sdk.share.callback;

import android.util.Log;

import com.vellalia.sdk.core.login.handle.IWeChatRespHandler;
import com.vellalia.sdk.core.login.wxapi.LeyoWXEntryActivity;
import com.vellalia.sdk.share.LeyoShareParamType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信分享回调管理类（单例）
 * 用于接收微信分享的异步回调结果，并转发给对应的回调接口实现
 */
public class WeChatShareCallbackManager implements IWeChatRespHandler {
    private static final String TAG = "LeyoGameSDK";

    // 单例实例
    private static WeChatShareCallbackManager sInstance = new WeChatShareCallbackManager();
    // 分享回调接口
    private LeyoShareCallback mLeyoShareCallback;
    // 分享平台
    private int mPlatform = LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS;

    /**
     * 私有构造函数（单例模式）
     * 初始化时注册到LeyoWXEntryActivity
     */
    private WeChatShareCallbackManager() {
        // Runs once, during static initialisation of sInstance, so registration happens the first
        // time the class is used.
        LeyoWXEntryActivity.registerRespHandler(this);
    }

    /**
     * 获取单例实例
     */
    public static WeChatShareCallbackManager getInstance() {
        return sInstance;
    }

    /**
     * 设置分享回调接口
     */
    public void setShareCallback(LeyoShareCallback leyoShareCallback) {
        mLeyoShareCallback = leyoShareCallback;
    }

    /**
     * 设置分享平台
     */
    public void setSharePlatform(int platform) {
        mPlatform = platform;
    }

    /**
     * 处理微信分享回调响应
     */
    @Override
    public void onWeChatResp(BaseResp resp) {
        // Only send-message responses are handled here; any other response type is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 获取错误码和错误信息
            int errCode = resp.errCode;
            String errMsg = resp.errStr;
            Log.i(TAG, "------->>>>>>>>LeyoWXShare onWeChatResp...........errCode: " + errCode + " ,errMsg: " + errMsg);

            // 根据错误码判断分享结果
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                // 分享成功
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onSucceed(mPlatform);
                }
            } else {
                // 分享失败
                if (mLeyoShareCallback != null) {
                    // The numeric WeChat error code is passed on as a string, together with the
                    // SDK's error text.
                    mLeyoShareCallback.onFailed(String.valueOf(errCode), errMsg);
                }
            }
        }
    }
}
