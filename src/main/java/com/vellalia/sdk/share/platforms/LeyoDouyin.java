/*
 * Shares one image to Douyin. It copies the image into app storage, exposes the copy through a
 * FileProvider and sends a share request through the Douyin Open SDK. initSDK must run first,
 * because it stores the Activity that share uses and registers the client key with the SDK. share
 * keeps the callback in a field, and the result arrives later when DouYinEntryActivity passes the
 * SDK response to handleResp. That method treats error code 0 as success and otherwise reports the
 * sub error code. Only the latest callback is kept, so a second share made before the first
 * returns replaces it.
 */
package com.vellalia.sdk.share.platforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.vellalia.sdk.share.LeyoShareParamType;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.douyinapi.DouYinEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LeyoDouyin {
    /**
     * shareWithProvider grants read access on the copied file to both of these packages.
     */
    public static final String PACKAGE_NAME_DOUYIN = "com.ss.android.ugc.aweme";
    public static final String PACKAGE_NAME_DYLITE = "com.ss.android.ugc.aweme.lite";

    private static final String TAG = "LeyoGameSDK";
    private static LeyoDouyin instance;
    private Activity mActivity;
    /**
     * share sets this field and handleResp reads it, and every share overwrites it.
     */
    private LeyoShareCallback mLeyoShareCallback;

    public static LeyoDouyin getInstance() {
        if (instance == null) {
            synchronized (LeyoDouyin.class) {
                instance = new LeyoDouyin();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity, String clientKey) {
        mActivity = activity;
        Log.v(TAG, "------->>>>>>>>LeyoDouyin initSDK........... "+clientKey);
        DouYinOpenApiFactory.initConfig(new DouYinOpenSDKConfig.Builder()
                .context(mActivity)
                .clientKey(clientKey)
                .build());
    }

    public void share(LeyoShareParam shareParam, LeyoShareCallback callback) {
        mLeyoShareCallback = callback;
        // This relies on mActivity having been set by initSDK.
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        // 构造请求参数
        Share.Request request = new Share.Request();
        request.newShare = true;
        // 创建分享参数
        ShareParam douyinShareParam = new ShareParam();
        request.shareParam = douyinShareParam;
        douyinShareParam.titleObject = new TitleObject();
        // 设置标题
        douyinShareParam.titleObject.title = shareParam.content;
        // 设置请求标识
        request.mState = "xxx";
        // 设置返回的请求地址
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> imagePaths = new ArrayList<String>();
        // copyFile throws RuntimeException when the file cannot be created or copied, which is
        // reported to the callback. It returns "" when the FileProvider step fails, and that "" is
        // still added as the image path.
        String path;
        try {
            path = copyFile(mActivity, shareParam.uri);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailed("-1", e.getMessage());
            }
            return;
        }
        imagePaths.add(path);
        // 分享图片
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = imagePaths;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;
        // shareToPublish is set only when the SDK reports that the installed app supports it;
        // otherwise the request is sent without it.
        if (douYinOpenApi.isAppSupportShareToPublish()) {
            // 使用一键发布能力
             request.shareToPublish = true;
        } else {
            Log.v(TAG, "------->>>>>>>>LeyoDouyin share not SupportShareToPublish........... ");
        }
        // 调用分享接口，唤起抖音客户端
        douYinOpenApi.share(request);
    }

    public void handleResp(BaseResp baseResp) {
        if (baseResp instanceof Share.Response) {
            //分享响应
            Share.Response response = (Share.Response) baseResp;
            int errCode = response.errorCode;
            String errMsg = response.errorMsg;
            // The failure callback receives subErrorCode, not errorCode.
            int errSubCode = response.subErrorCode;
            Log.i(TAG, "------->>>>>>>>LeyoDouyin handleResp...........errorCode " + response.errorCode + " ,errorMsg: " + response.errorMsg + " ,subErrorCode: " + response.subErrorCode);
            // 根据错误码判断分享结果
            if (errCode == 0) {
                // 分享成功
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onSucceed(LeyoShareParamType.SHARE_TYPE_DOUYIN);
                }
            } else {
                // 分享失败
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onFailed(String.valueOf(errSubCode), errMsg);
                }
            }
        }
    }

    /**
     * 复制 Uri 内容到指定目录，并返回文件 Uri
     *
     * @param context 上下文
     * @param uri     选中的图片 Uri
     * @return 文件的 content Uri 字符串，失败时返回空串
     */
    public static String copyFile(Context context, Uri uri) {
        // 获取 Uri 的扩展名
        String extension = getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // Copies go to a newMedia folder under the app's external files directory. If the folder
        // cannot be made, createTempFile fails and the RuntimeException below is thrown.
        File newFile = new File(context.getExternalFilesDir(null), "newMedia");
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        File tempFile;
        try {
            // createTempFile inserts a unique part between the prefix and the suffix, so repeated
            // shares get distinct files. For an image/png uri the name is share_demo_ followed by
            // that unique part and .png.
            tempFile = File.createTempFile("share_demo_", "." + extension, newFile);
        } catch (IOException e) {
            throw new RuntimeException("创建临时文件失败", e);
        }
        // Deletion is only scheduled for VM exit, so the copy stays on disk while the share is in
        // progress.
        tempFile.deleteOnExit();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(tempFile)) {
            // openInputStream can return null, and that case is turned into an IOException so it
            // takes the same RuntimeException path.
            if (in == null) throw new IOException("无法打开输入流");
            byte[] buf = new byte[2048];
            int len;
            // The loop copies in 2048-byte chunks and stops when read returns -1 at end of stream,
            // or 0.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException("复制文件失败", e);
        }

        // 通过 FileProvider 共享文件路径
        return shareWithProvider(context, tempFile);
    }

    /**
     * 根据 MIME 类型获取扩展名
     *
     * @param mimeType MIME 类型，例如 "image/png"
     * @return 扩展名（不带点），例如 "png"
     */
    private static String getExtensionFromMimeType(String mimeType) {
        // A null MIME type, or one that MimeTypeMap does not recognise, falls back to jpg. For
        // example, image/png gives png and null gives jpg.
        if (mimeType == null) {
            return "jpg";
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = mime.getExtensionFromMimeType(mimeType);
        return extension != null ? extension : "jpg";
    }

    private static String shareWithProvider(Context context, File outFile) {
        if (context == null) return "";
        try {
            // The authority is the package name plus .fileProvider. If no provider with that
            // authority matches, getUriForFile throws and the method returns an empty string.
            String authority = context.getPackageName() + ".fileProvider";
            Uri contentUri = FileProvider.getUriForFile(context, authority, outFile);
            // Read permission is granted to both the full and the lite package, since either one
            // may handle the share.
            context.grantUriPermission(PACKAGE_NAME_DYLITE, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.grantUriPermission(PACKAGE_NAME_DOUYIN, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            return contentUri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
