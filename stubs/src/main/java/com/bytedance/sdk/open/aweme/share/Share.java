// Stand-in for the Douyin OpenSDK: the share request and its answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Share to Douyin.
 */
public final class Share {

    private Share() {
    }

    /**
     * Share request; its fields go out as DouYinOpenApi.EXTRA_* extras.
     */
    public static class Request extends BaseReq {
        public boolean newShare;
        public ShareParam shareParam;
        public String mState;
        /** Activity of the caller that receives the answer. */
        public String callerLocalEntry;
        public MediaContent mMediaContent;
        public boolean shareToPublish;

        @Override
        public int getType() {
            return DouYinOpenApi.TYPE_SHARE_REQUEST;
        }
    }

    /**
     * Share answer; subErrorCode comes from DouYinOpenApi.EXTRA_SUB_ERROR_CODE.
     */
    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return DouYinOpenApi.TYPE_SHARE_RESPONSE;
        }
    }
}
