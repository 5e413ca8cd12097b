// Stand-in for the Weibo SDK: receives a share result read by IWBAPI.doResultIntent.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

/**
 * Share result callback.
 */
public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}
