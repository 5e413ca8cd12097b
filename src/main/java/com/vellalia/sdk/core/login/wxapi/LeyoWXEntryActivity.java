/*
 * The handler list and appid are static, so they outlive each short-lived instance. setWXAppid
 * must run before WeChat starts the activity, because onCreate builds the API object from
 * sWXAppid. Each intent, first or new, goes through handleIntent, which lets the API dispatch to
 * onReq or onResp, and every path ends in finish().
 */
package com.vellalia.sdk.core.login.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.core.login.handle.IWeChatRespHandler;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WeChat callback entry. WeChat starts <applicationId>.wxapi.WXEntryActivity (a subclass of this)
 * with its answer; the intent is handed to the WeChat API, and each response goes to the WeChat
 * login flow and to every registered IWeChatRespHandler (share). The activity then finishes.
 */
public class LeyoWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String sWXAppid;//微信appid
    /**
     * Copy-on-write lets handlers be added while onResp iterates over the list without a
     * ConcurrentModificationException; this class never removes a handler.
     */
    private static final List<IWeChatRespHandler> sRespHandlers = new CopyOnWriteArrayList<>();
    private IWXAPI api;

    /**
     * 设置微信appid
     */
    public static void setWXAppid(String appid) {
        sWXAppid = appid;
    }

    /**
     * 注册微信回调处理者，同一个只注册一次
     */
    public static void registerRespHandler(IWeChatRespHandler handler) {
        // A null handler is ignored; contains uses equals, so an equal handler is kept only once.
        if (handler != null && !sRespHandlers.contains(handler)) {
            sRespHandlers.add(handler);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, sWXAppid);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest WeChat answer delivered to a reused
        // instance.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent that is not a WeChat answer finishes the activity at once.
     */
    private void handleIntent(Intent intent) {
        try {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            // An exception from the API also finishes the activity, so it does not stay open with
            // nothing to show.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LeyoLogUtil.logI("LeyoWXEntryActivity onResp: type: " + resp.getType() + ", errCode: " + resp.errCode);
        //微信登录回调
        LeyoWXLogin.getInstance().handleResp(resp);
        //分享等其他回调
        for (IWeChatRespHandler handler : sRespHandlers) {
            // Handlers run after the login flow, in registration order, and each one sees every
            // response type.
            handler.onWeChatResp(resp);
        }
        finish();
    }
}
