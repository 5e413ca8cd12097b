/*
 * Integer share-target ids, set on LeyoShareParam.platform and switched on by LeyoShare.share.
 */
package com.vellalia.sdk.share;

public interface LeyoShareParamType {
    public static final int SHARE_TYPE_WEIBO = 1;
    public static final int SHARE_TYPE_XHS = 2;
    public static final int SHARE_TYPE_DOUYIN = 3;
    public static final int SHARE_TYPE_WECHAT_MOMENTS = 4;
    public static final int SHARE_TYPE_WECHAT_FRIENDS = 5;
    public static final int SHARE_TYPE_SAVE = 6;
}
