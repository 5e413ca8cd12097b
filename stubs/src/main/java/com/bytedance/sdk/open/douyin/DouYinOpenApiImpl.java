// Stand-in for the Douyin OpenSDK: DouYinOpenApi over Intents to and from the Douyin app.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

final class DouYinOpenApiImpl implements DouYinOpenApi {
    private static final String TAG = "DouYinApiStandIn";
    private final Activity activity;
    private final String clientKey;

    DouYinOpenApiImpl(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    @Override
    public boolean share(Share.Request request) {
        if (request == null || TextUtils.isEmpty(clientKey) || !isInstalled()) {
            Log.w(TAG, "share refused: no request, no client key or Douyin not installed");
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(DOUYIN_PACKAGE);
        intent.putExtra(EXTRA_TYPE, request.getType());
        intent.putExtra(EXTRA_CLIENT_KEY, clientKey);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        intent.putExtra(EXTRA_CALLER_LOCAL_ENTRY, request.callerLocalEntry);
        intent.putExtra(EXTRA_STATE, request.mState);
        intent.putExtra(EXTRA_NEW_SHARE, request.newShare);
        intent.putExtra(EXTRA_SHARE_TO_PUBLISH, request.shareToPublish);
        if (request.shareParam != null && request.shareParam.titleObject != null) {
            intent.putExtra(EXTRA_TITLE, request.shareParam.titleObject.title);
        }
        if (request.mMediaContent != null && request.mMediaContent.mMediaObject instanceof ImageObject) {
            intent.putStringArrayListExtra(EXTRA_IMAGE_PATHS, ((ImageObject) request.mMediaContent.mMediaObject).mImagePaths);
        }
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "share: Douyin could not be started", e);
            return false;
        }
        Log.i(TAG, "share sent to " + DOUYIN_PACKAGE);
        return true;
    }

    @Override
    public boolean isAppSupportShareToPublish() {
        // The real SDK also checks that the installed Douyin version can publish directly; this
        // stub answers true whenever the package is installed.
        return isInstalled();
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        if (intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_SHARE_RESPONSE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        // A missing code counts as a failure, never as success.
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
        handler.onResp(response);
        return true;
    }

    private boolean isInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
