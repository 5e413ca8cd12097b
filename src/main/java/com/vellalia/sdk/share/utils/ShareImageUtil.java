/*
 * Keeps the image uri given at construction and hands it to the core module's class of the same
 * name when a gallery save is asked for.
 */
package com.vellalia.sdk.share.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Saves a shared image (usually the app's own FileProvider uri) to the system gallery. The core
 * ShareImageUtil does the work and tells the user the outcome with a toast; nothing is returned
 * and nothing throws.
 */
public class ShareImageUtil {
    private final Uri mImageUri;

    public ShareImageUtil(Uri imageUri) {
        mImageUri = imageUri;
    }

    /**
     * 保存图片到系统相册
     */
    public void saveToGallery(Context context) {
        // A new core instance is made on every call, so nothing carries over between saves.
        new com.vellalia.sdk.core.share.ShareImageUtil(mImageUri).saveToGallery(context);
    }
}
