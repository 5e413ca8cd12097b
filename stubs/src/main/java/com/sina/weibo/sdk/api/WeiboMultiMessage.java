// Stand-in for the Weibo SDK: the message IWBAPI.shareMessage sends.
package com.sina.weibo.sdk.api;

/**
 * An image and a text.
 */
public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
