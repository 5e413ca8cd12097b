package com.vellalia.sdk.core.callback;

/**
 * Result of LeyoSDK.initSDK.
 */
public interface LeyoSDKInitCallback {
    /**
     * 初始化结果
     * @param status true 初始化成功
     * @param realNameType 实名认证方式（服务器参数 realname_type），失败时为默认值1
     */
    void onInitialized(boolean status, int realNameType);
}
