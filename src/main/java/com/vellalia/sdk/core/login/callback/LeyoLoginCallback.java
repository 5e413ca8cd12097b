package com.vellalia.sdk.core.login.callback;

import com.vellalia.sdk.core.login.bean.LeyoLoginResult;

/**
 * Result of a login for the game. Failure carries an error code and message.
 */
public interface LeyoLoginCallback {
    /**
     * 登录成功
     * @param result 登录返回的信息
     */
    void onLoginSuccess(LeyoLoginResult result);

    /**
     * 登录失败
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    void onLoginFailed(String errCode, String errMsg);
}
