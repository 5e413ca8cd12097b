// Stand-in for the WeChat OpenSDK: IWXAPI over Intents to and from the WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

final class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXApiStandIn";
    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // No per-request field check is made here, unlike the OpenSDK, whose sendReq returns false
        // when the request's checkArgs fails, so a share with no message or a pay request with
        // null fields still goes out.
        if (req == null || TextUtils.isEmpty(appId) || !isWXAppInstalled()) {
            Log.w(TAG, "sendReq refused: no request, no app id or WeChat not installed");
            return false;
        }
        Intent intent = new Intent(ACTION_REQUEST);
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
            intent.putExtra(EXTRA_SCOPE, auth.scope);
            intent.putExtra(EXTRA_STATE, auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
            intent.putExtra(EXTRA_SCENE, share.scene);
            if (share.message != null) {
                intent.putExtra(EXTRA_DESCRIPTION, share.message.description);
                intent.putExtra(EXTRA_THUMB_DATA, share.message.thumbData);
                if (share.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra(EXTRA_IMAGE_DATA, ((WXImageObject) share.message.mediaObject).imageData);
                } else if (share.message.mediaObject instanceof WXTextObject) {
                    intent.putExtra(EXTRA_TEXT, ((WXTextObject) share.message.mediaObject).text);
                }
            }
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            intent.putExtra(EXTRA_PAY_APP_ID, pay.appId);
            intent.putExtra(EXTRA_PAY_PARTNER_ID, pay.partnerId);
            intent.putExtra(EXTRA_PAY_PREPAY_ID, pay.prepayId);
            intent.putExtra(EXTRA_PAY_PACKAGE, pay.packageValue);
            intent.putExtra(EXTRA_PAY_NONCE_STR, pay.nonceStr);
            intent.putExtra(EXTRA_PAY_TIMESTAMP, pay.timeStamp);
            intent.putExtra(EXTRA_PAY_SIGN, pay.sign);
        } else {
            Log.w(TAG, "sendReq: unknown request " + req.getClass().getName());
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "sendReq: WeChat could not be started", e);
            return false;
        }
        Log.i(TAG, "sendReq: type " + intent.getIntExtra(EXTRA_TYPE, 0) + " sent to " + WECHAT_PACKAGE);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else {
            Log.w(TAG, "handleIntent: no handler for type " + type);
            return false;
        }
        // A missing code counts as a failure, never as success.
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
