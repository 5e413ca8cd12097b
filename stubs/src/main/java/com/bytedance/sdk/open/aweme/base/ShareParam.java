// Stand-in for the Douyin OpenSDK: extra share parameters (the title).
package com.bytedance.sdk.open.aweme.base;

/**
 * Share parameters.
 */
public class ShareParam {
    public TitleObject titleObject;
}
