// Stand-in for the Douyin OpenSDK: the media a share carries.
package com.bytedance.sdk.open.aweme.base;

/**
 * Shared media.
 */
public class MediaContent {
    public IMediaObject mMediaObject;

    /**
     * A media object (ImageObject).
     */
    public interface IMediaObject {
    }
}
