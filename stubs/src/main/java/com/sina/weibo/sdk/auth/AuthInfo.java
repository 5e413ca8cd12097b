// Stand-in for the Weibo SDK: the app's key, redirect url and scope given to IWBAPI.registerApp.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * App registration data.
 */
public class AuthInfo {
    private final String appKey;

    /**
     * redirectUrl and scope serve Weibo's web sign-in only, which the stand-in does not have.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
