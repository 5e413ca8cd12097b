// Stand-in for the QQ open SDK (Tencent): receives the results of checkLogin, login and onActivityResultData.
package com.tencent.tauth;

/**
 * Result listener.
 */
public interface IUiListener {
    /**
     * @param response a JSONObject
     */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
