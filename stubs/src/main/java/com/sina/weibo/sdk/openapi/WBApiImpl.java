// Stand-in for the Weibo SDK: IWBAPI over Intents to and from the Weibo app.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

final class WBApiImpl implements IWBAPI {
    private static final String TAG = "WBApiStandIn";
    private final Context context;
    private String appKey;

    WBApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public void registerApp(Context context, AuthInfo authInfo, final SdkListener listener) {
        appKey = authInfo == null ? null : authInfo.getAppKey();
        final boolean ok = !TextUtils.isEmpty(appKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFailure(new IllegalArgumentException("empty app key"));
                }
            }
        });
    }

    @Override
    public void authorize(Activity activity, WbAuthListener listener) {
        // No method here ever calls listener.onComplete or reads the Weibo app's answer to
        // REQUEST_AUTHORIZE, unlike the Weibo SDK, which hands the granted token to onComplete.
        Intent intent = request(ACTION_AUTHORIZE);
        if (!start(activity, intent, REQUEST_AUTHORIZE) && listener != null) {
            listener.onError(new UiError(-1, "Weibo could not be started", null));
        }
    }

    @Override
    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean isOnlyClient) {
        Intent intent = request(ACTION_SHARE);
        intent.putExtra(EXTRA_ONLY_CLIENT, isOnlyClient);
        if (message.textObject != null) {
            intent.putExtra(EXTRA_TEXT, message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra(EXTRA_IMAGE_DATA, message.imageObject.imageData);
        }
        // isOnlyClient is only forwarded as an extra; when Weibo is missing or cannot be started
        // the request is dropped with no callback.
        start(activity, intent, REQUEST_SHARE);
    }

    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(EXTRA_ERR_CODE)) {
            return;
        }
        int code = data.getIntExtra(EXTRA_ERR_CODE, -1);
        if (code == ERR_CODE_SUCCESS) {
            callback.onComplete();
        } else if (code == ERR_CODE_CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new UiError(code, data.getStringExtra(EXTRA_ERR_MSG), data.getStringExtra(EXTRA_ERR_DETAIL)));
        }
    }

    private Intent request(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        return intent;
    }

    private boolean start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            activity.startActivityForResult(intent, requestCode);
            Log.i(TAG, intent.getAction() + " sent to " + WEIBO_PACKAGE);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Weibo not installed");
        } catch (RuntimeException e) {
            Log.w(TAG, "Weibo could not be started", e);
        }
        return false;
    }
}
