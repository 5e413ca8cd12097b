// Stand-in for the WeChat OpenSDK: a text to share.
package com.tencent.mm.opensdk.modelmsg;

/**
 * A text; sent as IWXAPI.EXTRA_TEXT.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
