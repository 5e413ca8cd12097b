/*
 * Shares an image to Xiaohongshu by sending an ACTION_SEND intent to its package, and opens
 * profiles in that app with a fallback to a plain view intent. That app returns no result, so
 * success is inferred from the host's lifecycle. share resets a pause counter, the host must
 * forward onPause and onResume, and the first resume after two or more pauses reports success and
 * clears the callback. Failures go through showError, which closes the loading dialog, reports
 * once and shows a toast. The image is first copied into the cache and exposed through a
 * FileProvider so the receiving app can read it.
 */
package com.vellalia.sdk.share.platforms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vellalia.sdk.core.utils.LoadingDialogUtil;
import com.vellalia.sdk.core.utils.ToastUtils;
import com.vellalia.sdk.share.LeyoShareParamType;
import com.vellalia.sdk.share.callback.LeyoShareCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LeyoXHS {
    private static final String TAG = "LeyoGameSDK";
    private static LeyoXHS instance;
    private Activity mActivity;
    /**
     * Set by share and cleared once success is reported in onResume. While it is set, onPause
     * counts pauses.
     */
    private boolean isCallShare = false;
    /**
     * Kept up to date by onPause and onResume, and read by the delayed relaunch check in share.
     */
    private boolean isInForeground = true;
    /**
     * Pauses counted since the last share call. Reaching 2 closes the loading dialog, and the next
     * resume then reports success.
     */
    private int callPauseTimes = 0;

    private Dialog mLoadingDialog;

    private LeyoShareCallback mLeyoShareCallback;

    public static LeyoXHS getInstance() {
        if (instance == null) {
            synchronized (LeyoXHS.class) {
                instance = new LeyoXHS();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        mActivity = activity;
        Log.v(TAG, "------->>>>>>>>LeyoXHS initSDK........... ");
    }

    /**
     * With a null uri only a toast is shown. The callback is neither stored nor called, and no
     * dialog is opened.
     */
    public void share(Uri uri, LeyoShareCallback callback) {
        // Set before any checks, so lifecycle counting starts fresh from this call.
        isCallShare = true;
        callPauseTimes = 0;
        if (uri == null) {
            Toast.makeText(mActivity, "图片不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        mLeyoShareCallback = callback;

        // 3. 显示加载中弹框
        mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mActivity);
        LoadingDialogUtil.showDialog(mLoadingDialog);

        // 1. 复制图片到缓存
        Uri cachedUri = copyImageToCacheAndGetUri(mActivity, uri);
        if (cachedUri == null) {
            showError("图片处理失败");
            return;
        }

        // 2. 直接尝试拉起小红书原生分享
        launchXHS(cachedUri);

        // 使用 Handler 延迟检测，如果仍在前台且 callback 还没回调，就再次拉起小红书
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.i(TAG, "------->>>>>>>>LeyoXHS share...........isInForeground: " + isInForeground);
            if (isInForeground && mLeyoShareCallback != null) {
                // 再次尝试发送
                launchXHS(cachedUri);
            }
        }, 10000);
    }

    /**
     * Targets the Xiaohongshu package explicitly and grants read access to the content uri. If no
     * activity matches, startActivity throws and the share is failed through showError.
     */
    private void launchXHS(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.xingin.xhs");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            showError("未安装小红书");
        }
    }

    /**
     * 打开小红书个人主页
     * @param context 上下文
     * @param deepLink 深度链接
     */
    public void openXHSProfile(Context context, String deepLink) {
        // 1. 创建一个 Intent，Action 为 ACTION_VIEW "打开"
        // 2. 将深度链接字符串解析为 Uri 对象
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));

        // 3. 【关键】显式设置要跳转的包名为小红书的包名
        intent.setPackage("com.xingin.xhs");

        // 4. 尝试启动 Activity
        try {
            context.startActivity(intent);
            Log.i(TAG, "------->>>>>>>>openXHSProfile........... ");
        } catch (Exception e) {
            // 5. 失败回退处理
            // 如果用户手机上没安装小红书，或者应用因故无法拉起，
            // 则不指定包名，用同一链接交给系统（如浏览器）打开。
            Log.e(TAG, "------->>>>>>>>openXHSProfile fallback........... " + e.getMessage());
            // If nothing handles the link either, that failure is only logged.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
            } catch (Exception fallbackError) {
                Log.e(TAG, "------->>>>>>>>openXHSProfile fallback failed........... " + fallbackError.getMessage());
            }
        }
    }

    /**
     * 打开小红书指定用户的个人主页
     * @param context 调用方的上下文
     * @param userId 你要跳转的小红书用户的ID
     * @param fallbackUrl 回退用的H5链接 (用户手机未安装小红书时备用)
     */
    public void openXiaohongshuProfile(Context context, String userId, String fallbackUrl) {
        // 1. 构建小红书APP的用户主页Scheme。
        // 格式通常为：`xiaohongshu://user/profile?userId=USER_ID`
        String scheme = "xiaohongshu://user/profile?userId=" + userId;
        // This https profile URL is the link that gets launched. Because the package is set, only
        // the Xiaohongshu app can handle the first attempt.
        String deepLink = "https://www.xiaohongshu.com/user/profile/"+userId;
        Log.i(TAG, "------->>>>>>>>openXiaohongshuProfile........... " + deepLink);

        // 2. 创建Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));

        // 3. 核心：显式指定目标应用的包名
        intent.setPackage("com.xingin.xhs");

        // 4. 尝试启动
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 5. 回退方案：如果用户手机上没有小红书APP，则跳转到网页版。
            Log.e(TAG, "------->>>>>>>>openXiaohongshuProfile fallback........... " + e.getMessage());
            // Unlike openXHSProfile, this fallback opens the separate fallbackUrl without a try
            // block. If nothing handles it, the exception reaches the caller.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
            context.startActivity(webIntent);
        }
    }

    /**
     * Clearing the callback after reporting means a later onResume will not also report success. A
     * second error is then only shown as a toast.
     */
    private void showError(String tipsText) {
        // 隐藏加载中弹框
        LoadingDialogUtil.closeDialog(mLoadingDialog);

        if (mLeyoShareCallback != null) {
            mLeyoShareCallback.onFailed("-1", tipsText);
            mLeyoShareCallback = null; // 防止多次调用
        }

        // 展示 Toast 提示
        ToastUtils.getInstance().toast(mActivity, tipsText);
    }

    private void preWarmXiaohongshu(Context context) {
        try {
            // Null when the package is not installed, and in that case nothing is launched.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.xingin.xhs");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Silently fail, this is just an optimization.
        }
    }

    /**
     * Copies the source bytes into one fixed file in the app cache, so each share overwrites the
     * previous copy. Returns a content uri under the authority formed by the package name plus
     * ".fileProvider", which must match a declared FileProvider. Any exception is logged and
     * turned into null.
     */
    private Uri copyImageToCacheAndGetUri(Context context, Uri sourceUri) {
        if (sourceUri == null) return null;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
            if (inputStream == null) return null;

            File cacheDir = context.getCacheDir();
            File tempFile = new File(cacheDir, "leyo_xhs_share.jpg");
            FileOutputStream outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream. Only the bytes actually read are written, so a
            // short final chunk is copied correctly.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.close();
            inputStream.close();

            String authority = context.getPackageName() + ".fileProvider";
            return FileProvider.getUriForFile(context, authority, tempFile);

        } catch (Exception e) {
            Log.e(TAG, "Failed to copy image for Xiaohongshu sharing", e);
            return null;
        }
    }

    /**
     * Pauses count only while a share is pending. From the second one on, the loading dialog is
     * closed.
     */
    public void onPause() {
        isInForeground = false;
        if (isCallShare) {
            callPauseTimes++;
            if (callPauseTimes >= 2) {
                Log.i(TAG, "------->>>>>>>>LeyoXHS onPause........... ");
                LoadingDialogUtil.closeDialog(mLoadingDialog);
            }
        }
    }

    /**
     * For example, after share the host pauses twice, so the count is 2, and then resumes: success
     * is reported once with SHARE_TYPE_XHS and the state resets. A resume after only one pause
     * reports nothing and keeps waiting.
     */
    public void onResume() {
        isInForeground = true;
        if (isCallShare) {
            if (callPauseTimes >= 2) {
                isCallShare = false;
                callPauseTimes = 0;
                Log.i(TAG, "------->>>>>>>>LeyoXHS onResume........... ");
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onSucceed(LeyoShareParamType.SHARE_TYPE_XHS);
                    mLeyoShareCallback = null;
                }
            }
        }
    }
}
