// Stand-in for the Douyin OpenSDK: receives what DouYinOpenApi.handleIntent reads from the Douyin app's Intent.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Handler passed to DouYinOpenApi.handleIntent.
 */
public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    /**
     * The Intent held no answer.
     */
    void onErrorIntent(Intent intent);
}
