/*
 * Shows a bottom-anchored share dialog with the fixed set of buttons from leyo_dialog_share; only
 * saving the image and sharing to Xiaohongshu do any work. The static show() builds an instance
 * whose constructor stores the Uri and callback in static fields, styles the window and wires
 * every button in bindClicks. Each button closes the dialog. Save and Xiaohongshu first act on the
 * stored Uri, and cancel first reports "-1" through onFailed.
 */
package com.vellalia.sdk.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vellalia.sdk.core.R;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.platforms.LeyoXHS;
import com.vellalia.sdk.share.utils.ShareImageUtil;

public class SdkShareDialog {

    private Dialog dialog;
    /**
     * Static, so a later dialog replaces the Uri and callback that earlier click handlers will
     * read.
     */
    private static Uri mUri;
    private static LeyoShareCallback mLeyoShareCallback;
    /**
     * 调用入口
     *
     * @param activity 宿主 Activity
     * @param uri       分享的图片，推荐用 Uri 传递
     * @param shareCallback 分享回调
     */
    public static void show(Activity activity, Uri uri,LeyoShareCallback shareCallback) {
        SdkShareDialog sdkShareDialog = new SdkShareDialog(activity, uri,shareCallback);
        sdkShareDialog.show();
    }


    /**
     * 私有构造方法
     */
    private SdkShareDialog(Activity activity, Uri uri, LeyoShareCallback shareCallback) {
        super();
        mUri=uri;
        mLeyoShareCallback=shareCallback;
        dialog = new Dialog(activity, R.style.SdkBottomDialogStyle);
        // No key listener is set, so the back key still cancels through the default Dialog
        // behaviour, and no callback fires.
        dialog.setCanceledOnTouchOutside(false);

        // 使用 View.inflate 加载布局（不依赖 onCreate）
        View contentView = View.inflate(activity, R.layout.leyo_dialog_share, null);
        dialog.setContentView(contentView);

        // 设置 Dialog 样式
        Window window = dialog.getWindow();
        if (null != window) {
            // Full width, wrapped height, bottom gravity and a transparent window background, so
            // only the layout's drawn area shows.
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.BOTTOM); // 底部弹出
            window.setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
        }

        bindClicks(activity,contentView);
    }



    /**
     * 绑定点击事件
     */
    private void bindClicks(Activity activity,View contentView) {
        // 保存图片
        contentView.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // Saving reports nothing to mLeyoShareCallback; the dialog closes after saveToGallery
            // returns.
            ShareImageUtil shareImageUtil = new ShareImageUtil(mUri);
            shareImageUtil.saveToGallery(activity);
            dialog.dismiss();
        });
        // 分享到小红书
        contentView.findViewById(R.id.btn_xiaohongshu).setOnClickListener(v -> {
            // The callback is handed to the sharer, so the outcome of this path comes from
            // LeyoXHS.
            LeyoXHS.getInstance().share(mUri, mLeyoShareCallback);
            dialog.dismiss();
        });
        // 微博：仅关闭
        contentView.findViewById(R.id.btn_weibo).setOnClickListener(v -> {
            // This and the next three buttons close the dialog without calling the callback, so
            // the caller receives no result for them.
            dialog.dismiss();
        });
        // 朋友圈：仅关闭
        contentView.findViewById(R.id.btn_moments).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // 微信好友：仅关闭
        contentView.findViewById(R.id.btn_wechat_friend).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // 抖音：仅关闭
        contentView.findViewById(R.id.btn_douyin).setOnClickListener(v -> {
            dialog.dismiss();
        });
        // 取消按钮
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // The null check lets show() be called without a callback.
            if (null != mLeyoShareCallback) {
                mLeyoShareCallback.onFailed("-1","用户取消分享");
            }
            dialog.dismiss();
        });
    }

    /**
     * 显示 Dialog
     */
    public void show() {
        // Calling show() again while the dialog is visible does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 手动关闭
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
