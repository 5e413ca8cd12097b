// Stand-in for the Weibo SDK: receives the result of IWBAPI.registerApp.
package com.sina.weibo.sdk.openapi;

/**
 * Registration listener.
 */
public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
