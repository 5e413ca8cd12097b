// Stand-in for the Weibo SDK: the API object. Requests go to the Weibo app (com.sina.weibo) as an Intent
// started for result; the app's answer Intent comes back through doResultIntent.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Weibo API. A test plays the Weibo app by handing doResultIntent (through the host's onActivityResult)
 * an answer Intent holding EXTRA_ERR_CODE (ERR_CODE_SUCCESS, ERR_CODE_CANCEL or another code),
 * EXTRA_ERR_MSG and EXTRA_ERR_DETAIL.
 */
public interface IWBAPI {
    /** Package of the Weibo app. */
    String WEIBO_PACKAGE = "com.sina.weibo";
    /** Action of a share request. */
    String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    /** Action of an authorisation request. */
    String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    /** Request code of a share request. */
    int REQUEST_SHARE = 10200;
    /** Request code of an authorisation request. */
    int REQUEST_AUTHORIZE = 10201;
    /** Request: app key. */
    String EXTRA_APP_KEY = "wb_app_key";
    /** Request: package of the calling app. */
    String EXTRA_CALLER_PACKAGE = "wb_caller_package";
    /** Share request: text. */
    String EXTRA_TEXT = "wb_text";
    /** Share request: image bytes (JPEG). */
    String EXTRA_IMAGE_DATA = "wb_image_data";
    /** Share request: whether only the app may share (boolean). */
    String EXTRA_ONLY_CLIENT = "wb_only_client";
    /** Answer: result, int. */
    String EXTRA_ERR_CODE = "wb_err_code";
    /** Answer: error message. */
    String EXTRA_ERR_MSG = "wb_err_msg";
    /** Answer: error detail. */
    String EXTRA_ERR_DETAIL = "wb_err_detail";
    /** EXTRA_ERR_CODE: shared. */
    int ERR_CODE_SUCCESS = 0;
    /** EXTRA_ERR_CODE: the user cancelled. */
    int ERR_CODE_CANCEL = 1;

    /**
     * Registers the app key; the listener hears on the main looper: success for a non-empty key.
     */
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    /**
     * Asks the Weibo app to authorise; the listener hears only when Weibo cannot be asked.
     */
    void authorize(Activity activity, WbAuthListener listener);

    /**
     * Sends the message to the Weibo app; its answer comes through doResultIntent. When Weibo is not
     * installed this is only logged.
     */
    void shareMessage(Activity activity, WeiboMultiMessage message, boolean isOnlyClient);

    /**
     * Reads a share answer; an Intent without EXTRA_ERR_CODE is not one and is ignored.
     */
    void doResultIntent(Intent data, WbShareCallback callback);
}
