package com.vellalia.sdk.core.login.callback;

/**
 * Result of one login provider (tourist, phone, WeChat, QQ) before the unified server login.
 */
public interface LeyoThirdLoginCallback {
    /**
     * 登录成功
     * @param uid 游客账号id、手机号、微信openid或QQ openid
     * @param password 游客密码，其他方式为""
     */
    void onLoginSuccess(String uid, String password);

    /**
     * 登录失败
     * @param code 错误码
     * @param msg 错误信息
     */
    void onLoginFailed(String code, String msg);
}
