// Stand-in for the Weibo SDK: a text to share (IWBAPI.EXTRA_TEXT).
package com.sina.weibo.sdk.api;

/**
 * A text.
 */
public class TextObject {
    public String text;
}
