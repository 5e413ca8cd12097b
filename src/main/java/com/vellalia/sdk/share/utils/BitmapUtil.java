/*
 * Turns a shared image uri into a Bitmap and shrinks large bitmaps to a size limit. Both methods
 * block the calling thread.
 */
package com.vellalia.sdk.share.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * Synchronous bitmap helpers for the WeChat and Weibo shares.
 */
public class BitmapUtil {
    private static final String TAG = "LeyoGameSDK";

    /**
     * Decodes the image behind a content, file or android.resource uri on the calling thread.
     * Returns null on any failure, including a null context or uri.
     */
    public static Bitmap uriToBitmap(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.e(TAG, "BitmapUtil uriToBitmap: context or uri is null");
            return null;
        }
        // try-with-resources closes the stream however the block ends; a null stream from the
        // resolver gives null rather than an exception.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
            // and that null is passed straight back.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(TAG, "BitmapUtil uriToBitmap failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longer edge is at most maxSize
     * pixels. A bitmap that already fits comes back as the same instance. src is never recycled
     * here; the caller recycles it when a new bitmap comes back.
     */
    public static Bitmap compressBitmap(Bitmap src, int maxSize) {
        // A null bitmap or a limit of zero or less returns the input untouched, instead of
        // dividing by zero or scaling to nothing.
        if (src == null || maxSize <= 0) {
            return src;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return src;
        }
        // Example: a 2000x1000 bitmap with maxSize 500 gives scale 0.25 and a 500x250 result.
        float scale = (float) maxSize / longer;
        // Rounding can reach 0 for a very thin image: 3000x1 at 500 gives 1 × 0.167, which rounds
        // to 0. Each edge is therefore held to at least 1 pixel, which createScaledBitmap
        // requires.
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        // With filter true, the downscale uses bilinear filtering.
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
