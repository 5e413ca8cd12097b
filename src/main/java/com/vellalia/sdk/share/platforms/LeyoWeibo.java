/*
 * Wraps the Weibo open SDK in one shared instance that registers the app, posts an image with
 * text, and passes the result to a LeyoShareCallback. initSDK must run first. It creates the
 * IWBAPI and registers it asynchronously, and share fails fast until the onInitSuccess listener
 * has set the ready flag. share keeps the caller's callback in a field. The host activity must
 * forward onActivityResult so that doResultIntent can hand the outcome to mShareCallback, which
 * converts it into calls on that stored callback.
 */
package com.vellalia.sdk.share.platforms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.vellalia.sdk.share.LeyoShareParamType;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.utils.BitmapUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

public class LeyoWeibo {
    private static final String TAG = "LeyoGameSDK";
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static LeyoWeibo instance;

    private static final String REDIRECT_URL = "";
    private static final String SCOPE = "";

    private String mAppKey = "YOUR_WEIBO_APP_KEY";
    private Activity mActivity;
    private IWBAPI mWbapi;

    /**
     * Only the registration listener sets this. It stays false until registration succeeds, and
     * also after a failure, so share reports failure instead of calling an unregistered API.
     */
    private boolean isInitSDK = false;
    /**
     * Holds the callback of the latest share call, so a later share replaces it and receives any
     * result delivered after that.
     */
    private LeyoShareCallback mLeyoShareCallback;

    public static LeyoWeibo getInstance() {
        if (instance == null) {
            synchronized (LeyoWeibo.class) {
                instance = new LeyoWeibo();
            }
        }
        return instance;
    }

    /**
     * Must be called before share or onActivityResult. The activity stored here is used to read
     * the image URI and to start the Weibo share.
     */
    public void initSDK(Activity activity, String appKey) {
        mActivity = activity;
        mAppKey = appKey;
        Log.v(TAG, "------->>>>>>>>LeyoWeibo initSDK........... " + appKey);
        initWeiboSdk();
    }

    private void initWeiboSdk() {
        AuthInfo authInfo = new AuthInfo(mActivity, mAppKey, REDIRECT_URL, SCOPE);
        mWbapi = WBAPIFactory.createWBAPI(mActivity);
        // Registration finishes asynchronously. A share made before onInitSuccess runs still sees
        // isInitSDK false and fails with code -1.
        mWbapi.registerApp(mActivity, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                isInitSDK = true;
                Log.i(TAG, "------->>>>>>>>LeyoWeibo onInitSuccess........... ");
            }

            @Override
            public void onInitFailure(Exception e) {
                isInitSDK = false;
                Log.e(TAG, "------->>>>>>>>LeyoWeibo onInitFailure........... " + e.getMessage());
            }
        });
    }

    /**
     * Runs the Weibo OAuth flow. Every outcome is only logged, and the token is not kept anywhere.
     */
    private void startAuth() {
        mWbapi.authorize(mActivity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                Log.i(TAG, "------->>>>>>>>LeyoWeibo authorize onComplete........... " + token);
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(TAG, "------->>>>>>>>LeyoWeibo authorize onError...........errorCode: " +
                        uiError.errorCode + " ,errorMessage: " + uiError.errorMessage + " ,errorDetail: " + uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "------->>>>>>>>LeyoWeibo authorize onCancel........... ");
            }
        });
    }

    /**
     * Builds a message from option.uri (image) and option.content (text) and hands it to Weibo.
     * The success or failure arrives later through onActivityResult, not from this method.
     */
    public void share(LeyoShareParam option, LeyoShareCallback callback) {
        if (!isInitSDK) {
            if (callback != null) {
                callback.onFailed("-1", "微博sdk初始化失败");
            }
            return;
        }
        // Stored before the image is loaded, so the error, success or cancel from Weibo later
        // reaches this caller.
        mLeyoShareCallback = callback;
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        ImageObject imageObject = new ImageObject();

        // If the image cannot be loaded, this returns without sending and reports the failure to
        // the callback.
        Bitmap bitmap = BitmapUtil.uriToBitmap(mActivity, option.uri);
        if (bitmap == null) {
            Log.e(TAG, "------->>>>>>>>LeyoWeibo...........Failed to load bitmap from URI ");
            if (callback != null) {
                callback.onFailed("-1", "Failed to load bitmap from URI");
            }
            return;
        }

        int standardSize = 1920;
        // The result is the bitmap that gets sent. The image passes through
        // BitmapUtil.compressBitmap with 1920 as its size argument.
        Bitmap bitmapProcessed = BitmapUtil.compressBitmap(bitmap, standardSize);
        // compressBitmap may return the same object it was given. Recycling only a distinct
        // original frees its memory without invalidating the bitmap that is about to be attached.
        if (bitmapProcessed != bitmap) {
            bitmap.recycle();
        }
        imageObject.setImageData(bitmapProcessed);


        TextObject textObject = new TextObject();
        textObject.text = option.content;

        weiboMultiMessage.imageObject = imageObject;
        weiboMultiMessage.textObject = textObject;

        mWbapi.shareMessage(mActivity, weiboMultiMessage, false);
    }

    /**
     * requestCode and resultCode are ignored; only the intent is handed to the Weibo SDK, which
     * calls mShareCallback. Nothing happens if initSDK was never called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWbapi != null && mActivity != null) {
            mWbapi.doResultIntent(data, mShareCallback);
        }
    }

    /**
     * Maps Weibo results onto the stored callback. Completion is reported as success with
     * SHARE_TYPE_WEIBO. An error forwards the Weibo error code as a string along with its message.
     * A cancel is reported as a failure with code -1.
     */
    private final WbShareCallback mShareCallback = new WbShareCallback() {
        @Override
        public void onComplete() {
            Log.i(TAG, "------->>>>>>>>LeyoWeibo ShareCallback onComplete........... ");
            if (mLeyoShareCallback != null) {
                mLeyoShareCallback.onSucceed(LeyoShareParamType.SHARE_TYPE_WEIBO);
            }
        }

        @Override
        public void onError(UiError uiError) {
            int errorCode = uiError.errorCode;
            String errorMessage = uiError.errorMessage;
            String errorDetail = uiError.errorDetail;
            Log.e(TAG, "------->>>>>>>>LeyoWeibo ShareCallback onError...........errorCode: " +
                    errorCode + " ,errorMessage: " + errorMessage + " ,errorDetail: " + errorDetail);
            if (mLeyoShareCallback != null) {
                mLeyoShareCallback.onFailed(String.valueOf(errorCode), errorMessage);
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "------->>>>>>>>LeyoWeibo ShareCallback onCancel........... ");
            if (mLeyoShareCallback != null) {
                mLeyoShareCallback.onFailed("-1", "用户取消分享");
            }
        }
    };
}
