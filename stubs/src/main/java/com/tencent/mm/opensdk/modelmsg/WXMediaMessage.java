// Stand-in for the WeChat OpenSDK: the message a share request carries.
package com.tencent.mm.opensdk.modelmsg;

/**
 * A shared message: its content object, a thumbnail and a description.
 */
public class WXMediaMessage {
    /** WXImageObject or WXTextObject. */
    public IMediaObject mediaObject;
    /** JPEG thumbnail; sent as IWXAPI.EXTRA_THUMB_DATA. */
    public byte[] thumbData;
    /** Sent as IWXAPI.EXTRA_DESCRIPTION. */
    public String description;

    /**
     * Content of a message.
     */
    public interface IMediaObject {
    }
}
