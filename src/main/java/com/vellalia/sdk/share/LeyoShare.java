/*
 * Routes share requests from the game to per-platform share singletons, and keeps the Activity and
 * platform list that those requests need. initSDK stores the Activity and asks LeyoGameServerData
 * for the social list asynchronously. On success the list is kept and handed to
 * SharePlatformInitializer; on failure the error code and message are kept instead. share and
 * showShareDialog both check the parameter, its uri and the stored Activity first, so initSDK must
 * already have run with a non-null Activity. showShareDialog also needs the list, and until the
 * list arrives it reports the stored error, which stays "-1"/"unknown" while the request is
 * pending.
 */
package com.vellalia.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;
import com.vellalia.sdk.core.gameData.callback.LeyoSocialListCallback;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.platforms.LeyoDouyin;
import com.vellalia.sdk.share.platforms.LeyoWX;
import com.vellalia.sdk.share.platforms.LeyoWeibo;
import com.vellalia.sdk.share.platforms.LeyoXHS;
import com.vellalia.sdk.share.platforms.SharePlatformInitializer;
import com.vellalia.sdk.share.utils.ShareImageUtil;
import com.vellalia.sdk.share.view.LeyoShareDialog;

import java.util.List;

public class LeyoShare {
    private static final String TAG = "LeyoGameSDK";
    private static LeyoShare instance;
    private Activity mActivity;
    private List<SharePlatformItem> mPlatformItemList;
    /**
     * showShareDialog reports these two values when there is no platform list, and only a failed
     * getSocialList replaces them with the server's values.
     */
    private String mErrCode = "-1";
    private String mErrMsg = "unknown";

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller sees the Activity and list stored by initSDK.
     */
    public static LeyoShare getInstance() {
        if (instance == null) {
            synchronized (LeyoShare.class) {
                instance = new LeyoShare();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "LeyoGameSDK------->>>>>>>>LeyoShare initSDK...........activity is null!");
            return;
        }
        mActivity = activity;
        // The callback runs later, so a showShareDialog call made before it completes finds
        // mPlatformItemList still null.
        LeyoGameServerData.getInstance().getSocialList(new LeyoSocialListCallback() {
            @Override
            public void onSuccess(List<SharePlatformItem> items) {
                mPlatformItemList = items;
                Log.i(TAG, "------->>>>>>>>LeyoShare getSocialList onSuccess........... "+items);
                // Each platform SDK is set up from the server's item list, using the Activity
                // stored above.
                SharePlatformInitializer.initializeSharePlatforms(mActivity,items);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                Log.e(TAG, "------->>>>>>>>LeyoShare getSocialList onFailed........... " + errCode+" ,errMsg: "+errMsg);
                mErrCode = errCode;
                mErrMsg = errMsg;
            }
        });
    }

    public void share(LeyoShareParam shareParam, LeyoShareCallback callback) {
        if (shareParam == null) {
            Log.e(TAG, "------->>>>>>>>share...........shareParam is null ");
            if (callback != null) {
                callback.onFailed("-1", "shareParam is null");
            }
            return;
        }
        Log.i(TAG, "------->>>>>>>>share........... "+shareParam.platform);
        Uri uri = shareParam.uri;
        if (uri == null) {
            Log.e(TAG, "------->>>>>>>>share...........uri is null ");
            if (callback != null) {
                callback.onFailed("-1", "uri is null");
            }
            return;
        }
        if (mActivity == null) {
            Log.e(TAG, "------->>>>>>>>share...........activity is null!");
            if (callback != null) {
                callback.onFailed("-1", "activity is null");
            }
            return;
        }
        // Each case passes the callback on and the platform class reports the result. LeyoXHS gets
        // only the uri, so content is not used for it. Both WeChat ids go to LeyoWX, which tells
        // them apart by shareParam.platform.
        switch (shareParam.platform) {
            case LeyoShareParamType.SHARE_TYPE_WEIBO:
                LeyoWeibo.getInstance().share(shareParam,callback);
                break;
            case LeyoShareParamType.SHARE_TYPE_XHS:
                LeyoXHS.getInstance().share(uri,callback);
                break;
            case LeyoShareParamType.SHARE_TYPE_DOUYIN:
                LeyoDouyin.getInstance().share(shareParam,callback);
                break;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS:
            case LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS:
                LeyoWX.getInstance().share(shareParam,callback);
                break;
            case LeyoShareParamType.SHARE_TYPE_SAVE:
                // The save case writes the image at uri to the gallery through ShareImageUtil
                // instead of handing it to another app.
                ShareImageUtil imageUtil = new ShareImageUtil(uri);
                imageUtil.saveToGallery(mActivity);
                break;
            // This case covers the builder default of -1 and any id outside 1 to 6.
            default:
                if (callback != null) {
                    callback.onFailed("-1", "不支持的分享平台");
                }
                break;
        }
    }

    public void showShareDialog(final LeyoShareParam shareParam, final LeyoShareCallback callback) {
        if (shareParam == null) {
            Log.e(TAG, "------->>>>>>>>showShareDialog...........shareParam is null ");
            if (callback != null) {
                callback.onFailed("-1", "shareParam is null");
            }
            return;
        }
        if (shareParam.uri == null) {
            Log.e(TAG, "------->>>>>>>>showShareDialog...........uri is null ");
            if (callback != null) {
                callback.onFailed("-1", "uri is null");
            }
            return;
        }
        if (mActivity == null) {
            Log.e(TAG, "------->>>>>>>>showShareDialog...........activity is null!");
            if (callback != null) {
                callback.onFailed("-1", "activity is null");
            }
            return;
        }

        // The list stays null until getSocialList succeeds, either because the request is still
        // pending or because it failed.
        if (mPlatformItemList != null) {
            LeyoShareDialog.show(mActivity, shareParam ,mPlatformItemList, callback);
        } else {
            if (callback != null) {
                // If the server has not failed yet, this reports the defaults "-1" and "unknown".
                callback.onFailed(mErrCode, mErrMsg);
            }
        }
    }

    /**
     * This must be forwarded from the host Activity's onActivityResult so that LeyoWeibo receives
     * the result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LeyoWeibo.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onResume and onPause are forwarded only to LeyoXHS.
     */
    public void onResume() {
        LeyoXHS.getInstance().onResume();
    }

    public void onPause() {
        LeyoXHS.getInstance().onPause();
    }
}
