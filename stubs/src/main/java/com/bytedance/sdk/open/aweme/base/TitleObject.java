// Stand-in for the Douyin OpenSDK: the title of a share (DouYinOpenApi.EXTRA_TITLE).
package com.bytedance.sdk.open.aweme.base;

/**
 * Share title.
 */
public class TitleObject {
    public String title;
}
