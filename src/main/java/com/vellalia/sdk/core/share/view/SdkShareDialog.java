/*
 * Shows a bottom sheet that offers to save one image or share it to several apps. Each static show
 * overload wraps a bitmap, a file path or a Uri in a ShareImageUtil, builds the dialog and
 * displays it at once. Every action button hands the work to that util with the dialog's context
 * and then closes the sheet; the cancel button only closes it.
 */
package com.vellalia.sdk.core.share.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.share.ShareImageUtil;

public class SdkShareDialog {

    /**
     * Built once in the constructor; show and dismiss both act on this same dialog.
     */
    private Dialog dialog;
    private ShareImageUtil util;

    public static void show(Context context, Bitmap bitmap) {
        new SdkShareDialog(context, new ShareImageUtil(bitmap)).show();
    }

    public static void show(Context context, String imagePath) {
        new SdkShareDialog(context, new ShareImageUtil(imagePath)).show();
    }

    public static void show(Context context, Uri imageUri) {
        new SdkShareDialog(context, new ShareImageUtil(imageUri)).show();
    }

    private SdkShareDialog(Context context, ShareImageUtil util) {
        this.util = util;
        dialog = new Dialog(context, R.style.SdkBottomDialogStyle);
        View view = View.inflate(context, R.layout.leyo_dialog_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // getWindow can return null, and then the sheet keeps the style's default size and
        // placement.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // Replacing the window's default background with a transparent one leaves only the
            // inflated layout drawing on screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        bindClicks(context, view);
    }

    private void bindClicks(Context context, View view) {
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The util call runs first and the sheet closes after it returns; every share button
            // below keeps the same order.
            util.saveToGallery(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_xiaohongshu).setOnClickListener(v -> {
            util.shareToXiaohongshu(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_weibo).setOnClickListener(v -> {
            util.shareToWeibo(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_moments).setOnClickListener(v -> {
            util.shareToWeChatMoments(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_wechat_friend).setOnClickListener(v -> {
            util.shareToWeChatFriend(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_douyin).setOnClickListener(v -> {
            util.shareToDouyin(context);
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
    }

    public void show() {
        // The guard means calling show twice on one instance opens a single sheet.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
