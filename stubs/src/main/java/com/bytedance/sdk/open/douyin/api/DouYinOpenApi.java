// Stand-in for the Douyin OpenSDK: the API object. A share goes to the Douyin app
// (com.ss.android.ugc.aweme) as an Intent; the app's answer Intent comes back to the caller's entry
// Activity, which hands it to handleIntent.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

/**
 * Douyin API. A test plays the Douyin app by starting the entry Activity named in the request
 * (EXTRA_CALLER_LOCAL_ENTRY) with an answer Intent holding EXTRA_TYPE = TYPE_SHARE_RESPONSE,
 * EXTRA_ERROR_CODE (int, 0 = ok), EXTRA_ERROR_MSG and EXTRA_SUB_ERROR_CODE (int).
 */
public interface DouYinOpenApi {
    /** Package of the Douyin app. */
    String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /** Action of a share request. */
    String ACTION_SHARE = "com.bytedance.sdk.open.action.SHARE";
    /** EXTRA_TYPE of a share request. */
    int TYPE_SHARE_REQUEST = 3;
    /** EXTRA_TYPE of a share answer. */
    int TYPE_SHARE_RESPONSE = 4;

    /** Request and answer: type, int. */
    String EXTRA_TYPE = "dy_type";
    /** Request: client key from DouYinOpenSDKConfig. */
    String EXTRA_CLIENT_KEY = "dy_client_key";
    /** Request: package of the calling app. */
    String EXTRA_CALLER_PACKAGE = "dy_caller_package";
    /** Request: class name of the caller's entry Activity. */
    String EXTRA_CALLER_LOCAL_ENTRY = "dy_caller_local_entry";
    /** Request: Share.Request.mState. */
    String EXTRA_STATE = "dy_state";
    /** Request: title text. */
    String EXTRA_TITLE = "dy_title";
    /** Request: image content uris (string array list). */
    String EXTRA_IMAGE_PATHS = "dy_image_paths";
    /** Request: boolean. */
    String EXTRA_NEW_SHARE = "dy_new_share";
    /** Request: boolean. */
    String EXTRA_SHARE_TO_PUBLISH = "dy_share_to_publish";
    /** Answer: int, 0 = ok. */
    String EXTRA_ERROR_CODE = "dy_error_code";
    /** Answer: error message. */
    String EXTRA_ERROR_MSG = "dy_error_msg";
    /** Answer: int. */
    String EXTRA_SUB_ERROR_CODE = "dy_sub_error_code";

    /**
     * Sends the share to the Douyin app.
     *
     * @return false when no client key is configured, Douyin is not installed or could not be started
     */
    boolean share(Share.Request request);

    /**
     * @return whether Douyin is installed (the stand-in's app can always publish directly)
     */
    boolean isAppSupportShareToPublish();

    /**
     * Reads the Douyin app's answer and hands it to the handler; an Intent without a known answer goes
     * to handler.onErrorIntent.
     *
     * @return whether an answer was handed on
     */
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
