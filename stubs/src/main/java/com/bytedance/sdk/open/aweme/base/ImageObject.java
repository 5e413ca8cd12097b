// Stand-in for the Douyin OpenSDK: images to share, as content uri strings (DouYinOpenApi.EXTRA_IMAGE_PATHS).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/**
 * Images to share.
 */
public class ImageObject implements MediaContent.IMediaObject {
    public ArrayList<String> mImagePaths;
}
