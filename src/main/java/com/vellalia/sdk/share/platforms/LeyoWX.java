/*
 * Shares an image to a WeChat chat or to Moments through the WeChat API held by LeyoWXLogin, which
 * initSDK initialises with the app id. share checks that WeChat is installed, registers the
 * callback with WeChatShareCallbackManager, decodes the uri to a bitmap and scales it down.
 * shareImg then builds the message, a 150x150 JPEG thumbnail and the request. The result is not
 * returned here; it arrives later through WeChatShareCallbackManager.onWeChatResp, using the
 * callback and platform that share and shareImg set on it.
 */
package com.vellalia.sdk.share.platforms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.share.LeyoShareParamType;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.callback.WeChatShareCallbackManager;
import com.vellalia.sdk.share.utils.BitmapUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享类
 */
public class LeyoWX {
    private static final String TAG = "LeyoGameSDK";
    // 缩略图大小（像素）
    private static final int THUMB_SIZE = 150;
    // 单例实例
    private static LeyoWX instance;
    // 上下文对象
    private Activity mActivity;

    /**
     * 获取单例实例
     *
     * @return LeyoWX实例
     */
    public static LeyoWX getInstance() {
        if (instance == null) {
            synchronized (LeyoWX.class) {
                instance = new LeyoWX();
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param activity 上下文对象
     * @param appID    微信 AppID
     */
    public void initSDK(Activity activity, String appID) {
        // share uses this Activity as the Context for decoding the shared uri.
        mActivity = activity;
        Log.v(TAG, "------->>>>>>>>LeyoWX initSDK........... " + appID);
        LeyoWXLogin.getInstance().initSDK(activity, appID);
    }

    public void share(LeyoShareParam shareParam, LeyoShareCallback callback) {
        // The install check runs before the callback is registered, so this failure goes only to
        // the callback passed in.
        if (!LeyoWXLogin.getInstance().getWXAPI().isWXAppInstalled()) {
            if (callback != null) {
                callback.onFailed("-1", "WeChat client not installed or WeChat app signature check failed");
            }
            return;
        }
        // This replaces any earlier callback, and the WeChat response that arrives later is
        // delivered to this one.
        WeChatShareCallbackManager.getInstance().setShareCallback(callback);

        Uri uri = shareParam.uri;
        Bitmap originalBitmap = BitmapUtil.uriToBitmap(mActivity, uri);
        // A failed bitmap load is reported to the callback.
        if (originalBitmap == null) {
            Log.e(TAG, "------->>>>>>>>LeyoWXShare...........Failed to load bitmap from URI ");
            if (callback != null) {
                callback.onFailed("-1", "Failed to load bitmap from URI");
            }
            return;
        }
        // 压缩图片
        int maxEdgePx = 1920;
        // compressBitmap receives 1920 as maxEdgePx. If it returns the same object nothing is
        // recycled; otherwise the original is freed at once.
        Bitmap bitmap = BitmapUtil.compressBitmap(originalBitmap, maxEdgePx);
        if (bitmap != originalBitmap) {
            // 压缩后得到新图时回收原图
            originalBitmap.recycle();
        }
        // 调用分享图片方法
        shareImg(shareParam.platform, bitmap);
    }

    /**
     * 分享图片
     *
     * @param bitmap Bitmap对象，不能为空
     */
    private void shareImg(int platform, Bitmap bitmap) {
        // The platform is stored on the manager so that the success callback reports which WeChat
        // id was shared to.
        WeChatShareCallbackManager.getInstance().setSharePlatform(platform);

        Log.i(TAG, "------->>>>>>>>LeyoWXShare...........bitmap w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight()
                + ", config=" + bitmap.getConfig()+ ", byteCount=" + bitmap.getByteCount());
        // 创建图片对象
        WXImageObject imgObj = new WXImageObject(bitmap);

        // 创建消息对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 缩略图处理
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // The thumbnail is always scaled to exactly 150x150 whatever the aspect ratio, so a
        // 1920x1080 image is squashed to 150x150, then JPEG-encoded at quality 80.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] thumbData = baos.toByteArray();

            Log.i(TAG, "thumbData size: " + thumbData.length + " bytes");
            msg.thumbData = thumbData;
            baos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // 回收缩略图
        thumbBmp.recycle();

        // 创建请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" followed by the current milliseconds, and
        // WeChatShareCallbackManager does not check it on the response.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Only SHARE_TYPE_WECHAT_FRIENDS goes to a chat session; every other platform value,
        // moments included, goes to the timeline.
        if (platform == LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        LeyoWXLogin.getInstance().getWXAPI().sendReq(req);
    }

    /**
     * 分享文本
     *
     * @param txt 要分享的文本内容
     */
    public void shareTxt(String txt) {
        // 创建文本对象
        WXTextObject textObj = new WXTextObject();
        // shareTxt always targets a chat session and sets neither a callback nor a platform on
        // WeChatShareCallbackManager, so its response goes to whichever callback was registered
        // last.
        textObj.text = txt;

        // 创建消息对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = txt;

        // 创建请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        LeyoWXLogin.getInstance().getWXAPI().sendReq(req);
    }

    /**
     * 构建分享请求标识
     *
     * @param type 分享类型
     * @return 唯一标识字符串
     */
    private String buildTransaction(String type) {
        // A null type yields only the milliseconds string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
