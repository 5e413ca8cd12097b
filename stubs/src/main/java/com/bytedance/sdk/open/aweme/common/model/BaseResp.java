// Stand-in for the Douyin OpenSDK: base of the answers DouYinOpenApi.handleIntent reads from the Douyin app's Intent.
package com.bytedance.sdk.open.aweme.common.model;

/**
 * An answer from the Douyin app.
 */
public abstract class BaseResp {
    /** DouYinOpenApi.EXTRA_ERROR_CODE; 0 means success. */
    public int errorCode;
    /** DouYinOpenApi.EXTRA_ERROR_MSG. */
    public String errorMsg;

    /**
     * @return the answer type (DouYinOpenApi.TYPE_SHARE_RESPONSE for a share)
     */
    public abstract int getType();
}
