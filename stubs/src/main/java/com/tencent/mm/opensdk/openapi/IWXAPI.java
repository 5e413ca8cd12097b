// Stand-in for the WeChat OpenSDK: the API object. Requests go to the WeChat app (com.tencent.mm) as an
// Intent with the extras below; the app's answer comes back as an Intent with the same extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * WeChat API. A test plays the WeChat app by starting the caller's entry Activity with an answer Intent
 * holding EXTRA_TYPE (a ConstantsAPI command), EXTRA_ERR_CODE, EXTRA_ERR_STR and, for sign-in,
 * EXTRA_CODE and EXTRA_STATE.
 */
public interface IWXAPI {
    /** Package of the WeChat app. */
    String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of every request Intent. */
    String ACTION_REQUEST = "com.tencent.mm.opensdk.action.REQUEST";

    /** Request and answer: command type, int (ConstantsAPI). */
    String EXTRA_TYPE = "wx_type";
    /** Request: registered app id. */
    String EXTRA_APP_ID = "wx_app_id";
    /** Request: package of the calling app. */
    String EXTRA_CALLER_PACKAGE = "wx_caller_package";
    /** Request: BaseReq.transaction. */
    String EXTRA_TRANSACTION = "wx_transaction";
    /** Answer: BaseResp.errCode, int (0 = ok). */
    String EXTRA_ERR_CODE = "wx_err_code";
    /** Answer: BaseResp.errStr. */
    String EXTRA_ERR_STR = "wx_err_str";
    /** Sign-in request: scope. */
    String EXTRA_SCOPE = "wx_scope";
    /** Sign-in request and answer: state. */
    String EXTRA_STATE = "wx_state";
    /** Sign-in answer: authorisation code. */
    String EXTRA_CODE = "wx_code";
    /** Share request: scene, int. */
    String EXTRA_SCENE = "wx_scene";
    /** Share request: message description. */
    String EXTRA_DESCRIPTION = "wx_description";
    /** Share request: thumbnail bytes. */
    String EXTRA_THUMB_DATA = "wx_thumb_data";
    /** Share request: image bytes (JPEG). */
    String EXTRA_IMAGE_DATA = "wx_image_data";
    /** Share request: text. */
    String EXTRA_TEXT = "wx_text";
    /** Pay request: PayReq fields. */
    String EXTRA_PAY_APP_ID = "wx_pay_app_id";
    String EXTRA_PAY_PARTNER_ID = "wx_pay_partner_id";
    String EXTRA_PAY_PREPAY_ID = "wx_pay_prepay_id";
    String EXTRA_PAY_PACKAGE = "wx_pay_package";
    String EXTRA_PAY_NONCE_STR = "wx_pay_nonce_str";
    String EXTRA_PAY_TIMESTAMP = "wx_pay_timestamp";
    String EXTRA_PAY_SIGN = "wx_pay_sign";

    /**
     * Stores the app id that requests carry.
     */
    boolean registerApp(String appId);

    /**
     * @return whether the WeChat app is installed
     */
    boolean isWXAppInstalled();

    /**
     * Sends a request to the WeChat app.
     *
     * @return false when no app id is registered, WeChat is not installed or it could not be started
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads the WeChat app's answer from an Intent and hands it to the handler.
     *
     * @return false when the Intent holds no answer this API knows
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
