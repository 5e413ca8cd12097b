/*
 * A process-wide singleton that drives image sharing through LeyoShare and fetches the social
 * platform list from LeyoGameServerData. init must give LeyoShare an activity before share is
 * called. share writes the image bytes to a fixed file in app storage and exposes it through a
 * FileProvider URI. It grants read access on that URI to a fixed package list, then passes the
 * URI, URL and platform to the share SDK. Share and social-list results go to listeners held by
 * SdkManager, posted to the UI thread. They are dropped when no listener is set.
 */
package com.lordario.sdk.channel.dbs_domestic.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.GsonBuilder;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;
import com.vellalia.sdk.core.gameData.callback.LeyoSocialListCallback;
import com.vellalia.sdk.share.LeyoShare;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareManager {
    /**
     * The field is volatile so that other threads reading it without the lock in getInstance only
     * see a fully constructed instance.
     */
    private volatile static ShareManager instance;

    public static ShareManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Being private, the constructor can only be called from getInstance.
     */
    private ShareManager() {
    }

    public void init(Activity context) {
        LeyoShare.getInstance().initSDK(context);
    }

    public void share(Activity context, byte[] data, int platform, String shareUrl) {
        //创建目录
        File dirFile = new File(context.getExternalFilesDir("shareData"), "");
        // If the directory cannot be created, the file write below throws and is reported through
        // the share listener's failure path.
        if (!dirFile.exists()) {
            dirFile.mkdirs();//创建文件夹
        }
        // The file name is fixed, so each share overwrites the previous image.
        File shareImageFile = new File(dirFile, "share_image.png");

        //写入分享文件到手机
        try (FileOutputStream fos = new FileOutputStream(shareImageFile)) {
            // Null data throws here too; any write failure ends the share before the SDK is
            // called and is reported to the share listener.
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("分享图片时写入文件失败: " + e.getMessage());
            // Local write failures reach the listener with code "-1", on the UI thread of the
            // passed activity.
            if (SdkManager.getInstance().getShareListener() != null) {
                context.runOnUiThread(() -> SdkManager.getInstance().getShareListener().onFailed("-1", "分享图片时写入文件失败"));
            }
            return;
        }

        //获取shareImageFile对应的uri
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", shareImageFile);
        //授予相应的第三方uri分享权限
        String[] toGrantUriPermissionPackages = new String[]{"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite", "com.ss.android.ugc.aweme.huawei"};
        // The URI's authority is the package name plus ".fileProvider"; if no FileProvider with
        // that authority is declared, getUriForFile throws, and nothing here catches it. Each
        // grant has its own try, so a failure for one package is ignored and the rest are still
        // granted.
        for (String toGrantUriPermissionPackage : toGrantUriPermissionPackages) {
            try {
                context.grantUriPermission(toGrantUriPermissionPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
            }
        }

        LogUtils.log("sdk start share");
        // The share URL becomes the content text, and the platform code is passed through
        // unchanged.
        LeyoShareParam shareParam = new LeyoShareParam.Builder().setUri(uri).setContent(shareUrl).setPlatform(platform).build();
        LeyoShare.getInstance().share(shareParam, new LeyoShareCallback() {
            @Override
            public void onSucceed(int platform) {
                LogUtils.log("sdk share success, platform: " + platform);
                if (SdkManager.getInstance().getShareListener() != null) {
                    // SDK results are posted to whichever activity ActivityUtils reports as
                    // current, not to the activity that started the share. The listener is fetched
                    // again when the runnable runs.
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getShareListener().onSuccess(platform));
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                LogUtils.log("sdk share failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
                if (SdkManager.getInstance().getShareListener() != null) {
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getShareListener().onFailed(errorCode, errorMsg));
                }
            }
        });
    }

    /**
     * Results come back only through SdkManager's social list listener, not as a return value.
     */
    public void getSocialList() {
        LogUtils.log("sdk start getSocialList");
        LeyoGameServerData.getInstance().getSocialList(new LeyoSocialListCallback() {
            @Override
            public void onSuccess(List<SharePlatformItem> platformItemList) {
                try {
                    // Gson turns the list into a JSON array string. If serialisation throws, the
                    // listener receives an empty code and "json parser error".
                    String jsonString = new GsonBuilder().create().toJson(platformItemList);
                    LogUtils.log("sdk getSocialList success, json: " + jsonString);
                    if (SdkManager.getInstance().getSocialListListener() != null) {
                        ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSocialListListener().onSuccess(jsonString));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (SdkManager.getInstance().getSocialListListener() != null) {
                        ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSocialListListener().onFailed("", "json parser error"));
                    }
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk getSocialList failed, errorCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getSocialListListener() != null) {
                    // The server's error code and message are forwarded unchanged.
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() -> SdkManager.getInstance().getSocialListListener().onFailed(errCode, errMsg));
                }
            }
        });
    }
}
