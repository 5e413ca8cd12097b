/*
 * Each instance keeps one source, set by whichever constructor was used, and loadBitmap decodes it
 * again on every call, so a path or uri is read again for each save or share. Saving writes a
 * timestamped PNG into the shared Pictures collection. Sharing first writes a PNG copy to the
 * cache dir, wraps it in a FileProvider uri and grants the receiving app read access. All I/O runs
 * on the calling thread.
 */
package com.vellalia.sdk.core.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.vellalia.sdk.core.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds one image, given as a bitmap, a file path or a uri, and saves it to the gallery or hands
 * it to a share app with an ACTION_SEND intent. Nothing reports back and nothing throws; the user
 * is told about a failure with a toast.
 */
public class ShareImageUtil {
    private static final String TAG = "LeyoGameSDK";
    /**
     * Shares go out as a PNG copy in the cache dir, exposed through the FileProvider declared as
     * package name + ".fileProvider". Each share overwrites the previous copy.
     */
    private static final String SHARE_FILE_NAME = "leyo_share_image.png";

    /**
     * Target app package names; share() matches the app by package, so a missing app shows up as a
     * start failure.
     */
    private static final String PACKAGE_XHS = "com.xingin.xhs";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_DOUYIN = "com.ss.android.ugc.aweme";
    // WeChat's share targets: chat (friend) and timeline (moments)
    private static final String WECHAT_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_MOMENTS_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Only one of these three is non-null, unless null was passed to the constructor, in which
     * case all are null and nothing can be loaded.
     */
    private Bitmap mBitmap;
    private String mImagePath;
    private Uri mImageUri;

    public ShareImageUtil(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public ShareImageUtil(String imagePath) {
        mImagePath = imagePath;
    }

    public ShareImageUtil(Uri imageUri) {
        mImageUri = imageUri;
    }

    /**
     * 保存图片到系统相册
     */
    public void saveToGallery(Context context) {
        if (context == null) {
            Log.e(TAG, "ShareImageUtil saveToGallery: context is null");
            return;
        }
        boolean saved = false;
        try {
            Bitmap bitmap = loadBitmap(context);
            // A null bitmap skips the insert and counts as a failed save; exceptions from decoding
            // or writing also end as 保存失败.
            saved = bitmap != null && insertToGallery(context, bitmap);
        } catch (Exception e) {
            Log.e(TAG, "ShareImageUtil saveToGallery failed", e);
        }
        ToastUtils.getInstance().toast(context, saved ? "保存成功" : "保存失败");
    }

    /**
     * 分享到小红书
     */
    public void shareToXiaohongshu(Context context) {
        // With no className the target app picks its own activity for ACTION_SEND.
        share(context, PACKAGE_XHS, null, "未安装小红书");
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo(Context context) {
        share(context, PACKAGE_WEIBO, null, "未安装微博");
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeChatMoments(Context context) {
        // Moments and friend differ only in the explicit WeChat activity class the intent names.
        share(context, PACKAGE_WECHAT, WECHAT_MOMENTS_UI, "未安装微信");
    }

    /**
     * 分享给微信好友
     */
    public void shareToWeChatFriend(Context context) {
        share(context, PACKAGE_WECHAT, WECHAT_FRIEND_UI, "未安装微信");
    }

    /**
     * 分享到抖音
     */
    public void shareToDouyin(Context context) {
        share(context, PACKAGE_DOUYIN, null, "未安装抖音");
    }

    /**
     * Sends the image to one app: to the given activity when className is set, otherwise to the
     * package. A missing app shows notInstalledTips.
     */
    private void share(Context context, String packageName, String className, String notInstalledTips) {
        if (context == null) {
            Log.e(TAG, "ShareImageUtil share: context is null");
            return;
        }
        Uri shareUri = null;
        try {
            // Any exception while decoding or writing the copy is logged and treated like a null
            // uri.
            shareUri = copyToShareFile(context);
        } catch (Exception e) {
            Log.e(TAG, "ShareImageUtil share: failed to prepare image", e);
        }
        if (shareUri == null) {
            ToastUtils.getInstance().toast(context, "图片处理失败");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Without this grant the target app could not open the FileProvider uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (className != null) {
            // An explicit component goes straight to that screen; if the app or class is missing,
            // startActivity throws and the catch shows the not-installed toast.
            intent.setClassName(packageName, className);
        } else {
            // setPackage limits resolution to that app; if it has no matching activity,
            // startActivity throws.
            intent.setPackage(packageName);
        }
        // A context that is not an Activity cannot start one without a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "ShareImageUtil share: cannot start " + packageName + ", " + e.getMessage());
            // Any start failure, not only a missing app, shows the not-installed text.
            ToastUtils.getInstance().toast(context, notInstalledTips);
        }
    }

    /**
     * Decodes whichever source was given. Returns null when it cannot be read.
     */
    private Bitmap loadBitmap(Context context) throws Exception {
        if (mBitmap != null) {
            // A given bitmap is returned as is, not copied, so the caller must not recycle it
            // before saving or sharing.
            return mBitmap;
        }
        if (mImagePath != null) {
            // decodeFile returns null for a missing or unreadable file, and callers treat that as
            // failure.
            return BitmapFactory.decodeFile(mImagePath);
        }
        if (mImageUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(mImageUri)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        }
        return null;
    }

    /**
     * Writes the image as PNG to the cache dir and returns its FileProvider uri, or null.
     */
    private Uri copyToShareFile(Context context) throws Exception {
        Bitmap bitmap = loadBitmap(context);
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), SHARE_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false compress result stops the share with the 图片处理失败 toast.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        }
        // The authority must match the provider declared in the manifest, or getUriForFile throws
        // and share shows its failure toast.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    /**
     * API 29+ goes through MediaStore into Pictures/. Older versions write the file into the
     * public Pictures folder and ask the media scanner to index it.
     */
    private boolean insertToGallery(Context context, Bitmap bitmap) throws Exception {
        // The name is leyo_<millis>.png, so repeated saves rarely share a name and do not
        // overwrite each other.
        String fileName = "leyo_" + System.currentTimeMillis() + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = context.getContentResolver();
            // insert returns the new row's uri, or null when the provider refuses it.
            Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (item == null) {
                return false;
            }
            boolean written;
            try (OutputStream out = resolver.openOutputStream(item)) {
                written = out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (!written) {
                // Leaves no empty entry behind in the gallery.
                resolver.delete(item, null, null);
            }
            return written;
        }

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs is tried only when the folder is missing; if it still cannot be made, the save
        // fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        }
        // The scan runs asynchronously with no callback, so true is returned before the gallery
        // has indexed the file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return true;
    }
}
