// Stand-in for the Douyin OpenSDK: base of the requests sent to the Douyin app.
package com.bytedance.sdk.open.aweme.common.model;

/**
 * A request to the Douyin app.
 */
public abstract class BaseReq {
    /**
     * @return the request type, sent as DouYinOpenApi.EXTRA_TYPE
     */
    public abstract int getType();
}
