/*
 * Shows a bottom-anchored share dialog whose rows are built at runtime from a list of
 * SharePlatformItem entries, then hands the chosen item to the matching platform sharer. The
 * static show() builds an instance. The constructor copies the share Uri, text and callback into
 * static fields, inflates the layout, styles the window, wires the cancel button and renders one
 * row per platform. A row click closes the dialog and switches on social_media: it builds a
 * LeyoShareParam for Weibo, Douyin or WeChat, passes only the Uri to Xiaohongshu, or saves the
 * image. Because the fields are static, every instance reads whatever values the latest
 * construction stored.
 */
package com.vellalia.sdk.share.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;
import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.sdk.share.LeyoShareParamType;
import com.vellalia.sdk.share.R;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.platforms.LeyoDouyin;
import com.vellalia.sdk.share.platforms.LeyoWX;
import com.vellalia.sdk.share.platforms.LeyoWeibo;
import com.vellalia.sdk.share.platforms.LeyoXHS;
import com.vellalia.sdk.share.utils.ShareImageUtil;

import java.util.Collections;
import java.util.List;

public class LeyoShareDialog {
    /**
     * The Dialog owned by this instance; show() and dismiss() act only on it.
     */
    private Dialog dialog;
    /**
     * Static, so it is shared across instances and overwritten by each new dialog; the click
     * handlers read these fields at click time, not at construction.
     */
    private static Uri mUri;
    private static String mContent;
    private static List<SharePlatformItem> mPlatformItems;
    private static LeyoShareCallback mLeyoShareCallback;
    /**
     * 调用入口
     *
     * @param activity           宿主 Activity
     * @param shareParam         分享参数
     * @param platforms          可选的分享平台
     * @param leyoShareCallback  分享回调
     */
    public static void show(Activity activity, LeyoShareParam shareParam, List<SharePlatformItem> platforms, LeyoShareCallback leyoShareCallback) {
        new LeyoShareDialog(activity, shareParam, platforms, leyoShareCallback).show();
    }

    /**
     * 私有构造方法
     */
    private LeyoShareDialog(Activity activity, LeyoShareParam shareParam, List<SharePlatformItem> platforms, LeyoShareCallback leyoShareCallback) {
        mUri = shareParam.uri;
        mContent = shareParam.content;
        mLeyoShareCallback = leyoShareCallback;
        // A null list becomes an empty one, so renderShareButtons draws no rows instead of
        // throwing.
        mPlatformItems = (platforms != null) ? platforms : Collections.emptyList();
        dialog = new Dialog(activity, R.style.SdkBottomDialogStyle);
        // Together with the key listener below, neither a touch outside nor the back key can close
        // the dialog; only the cancel button or a platform row does.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so the
                // dialog's default cancel never runs; other keys fall through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // 使用 View.inflate 加载布局
        View contentView = View.inflate(activity, R.layout.leyo_share_dialog, null);
        dialog.setContentView(contentView);

        // 设置 Dialog 样式（不依赖 onCreate）
        Window window = dialog.getWindow();
        if (window != null) {
            // Full width, height of the content, pinned to the bottom of the screen; the
            // transparent background lets the layout's own shape show.
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
        }

        // Both steps look up views by id, so the layout must contain container_share_buttons and
        // btn_cancel or these calls fail.
        bindClicks(activity, contentView);
        renderShareButtons(activity, contentView); // 传入 activity 而不是 Context
    }

    // 动态渲染分享按钮
    private void renderShareButtons(Activity activity, View contentView) {
        LinearLayout container = contentView.findViewById(R.id.container_share_buttons);
        // Clears any views the layout placed in the container before the rows are added.
        container.removeAllViews();

        int margin = DensityUtil.dip2px(activity, 8); // 统一顶部和底部 margin

        for (int i = 0; i < mPlatformItems.size(); i++) {
            SharePlatformItem shareItem = mPlatformItems.get(i);
            View itemView = createShareButton(activity, shareItem);
            // shareItem is captured fresh on each iteration, so each row dispatches its own
            // platform.
            itemView.setOnClickListener(v -> handleShareClick(activity, shareItem));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // LinearLayout adds neighbouring margins rather than collapsing them, so two adjacent
            // rows sit 16 dp apart and the first sits 8 dp below the container top.
            params.topMargin = margin;
            params.bottomMargin = margin;
            container.addView(itemView, params);
        }
    }

    // 创建一个分享按钮
    private View createShareButton(Activity activity, SharePlatformItem shareItem) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0, 12, 0, 12);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_share_item_rounded); // 带圆角的背景

        // 设置 padding
        int horizontalPadding = DensityUtil.dip2px(activity, 16);
        int verticalPadding = DensityUtil.dip2px(activity, 8);
        layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // 图标
        int platformIconRes = getIconRes(shareItem.social_media);
        int textRes = getTextRes(shareItem.social_media);
        String label=getTextString(activity,shareItem.social_media,shareItem.copywriting_config);

        ImageView icon = new ImageView(activity);
        icon.setImageResource(platformIconRes);
        // The icon is a fixed 28 × 28 dp square, and the label follows 18 dp to its right.
        icon.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 28), DensityUtil.dip2px(activity, 28)));


        layout.addView(icon);

        // 文字
        TextView text = new TextView(activity);
        text.setText(label);
        // setTextSize without a unit uses sp, so the label scales with the user's font size
        // setting.
        text.setTextSize(18);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.leftMargin = DensityUtil.dip2px(activity, 18);

        layout.addView(text, textParams);

        // 绑定数据以便点击时获取
        layout.setTag(shareItem);

        return layout;
    }


    /**
     * 根据平台类型获取图标资源 ID
     *
     * @param socialMedia 社交媒体平台
     * @return 图标资源 ID
     */
    private int getIconRes(int socialMedia) {
        // Maps platform constants to drawables; SHARE_TYPE_SAVE and any unrecognised value both
        // give ic_save.
        switch (socialMedia) {
            case LeyoShareParamType.SHARE_TYPE_WEIBO: // 微博
                return R.drawable.ic_weibo;
            case LeyoShareParamType.SHARE_TYPE_XHS: // 小红书
                return R.drawable.ic_xiaohongshu;
            case LeyoShareParamType.SHARE_TYPE_DOUYIN: // 抖音
                return R.drawable.ic_douyin;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS: // 朋友圈
                return R.drawable.ic_moments;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS: // 微信好友
                return R.drawable.ic_wechat;
            case LeyoShareParamType.SHARE_TYPE_SAVE: // 保存图片
            default:
                return R.drawable.ic_save;
        }
    }

    /**
     * 根据平台类型获取文字资源 ID
     *
     * @param socialMedia 社交媒体平台
     * @return 文字资源 ID
     */
    private int getTextRes(int socialMedia) {
        // Same mapping as getIconRes but to string resources, with the same save fallback for
        // unknown values.
        switch (socialMedia) {
            case LeyoShareParamType.SHARE_TYPE_WEIBO:
                return R.string.weibo;
            case LeyoShareParamType.SHARE_TYPE_XHS:
                return R.string.xiaohongshu;
            case LeyoShareParamType.SHARE_TYPE_DOUYIN:
                return R.string.douyin;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS:
                return R.string.moments;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS:
                return R.string.wechat_friend;
            case LeyoShareParamType.SHARE_TYPE_SAVE:
            default:
                return R.string.save_image;
        }
    }

    private String getTextString(Context context,int socialMedia, String copyWritingConfig) {
        // The label comes only from the string resource chosen by getTextRes.
        return context.getString(getTextRes(socialMedia));
    }

    /**
     * 绑定点击事件
     */
    private void bindClicks(Context context, View contentView) {

        // 清除按钮容器的点击监听
        LinearLayout container = contentView.findViewById(R.id.container_share_buttons);
        // Removes any click listener on the container, so only the rows inside respond to taps.
        container.setOnClickListener(null);

        // 取消按钮点击事件：关闭 Dialog 并通知失败
        View cancelButton = contentView.findViewById(R.id.btn_cancel);
        // Cancel reports code "-1" through onFailed before closing; without a callback it just
        // closes.
        cancelButton.setOnClickListener(v -> {
            if (mLeyoShareCallback != null) {
                mLeyoShareCallback.onFailed("-1", "用户取消分享");
            }
            dialog.dismiss();
        });
    }

    /**
     * 处理分享平台点击
     */
    private void handleShareClick(Activity activity, SharePlatformItem shareItem) {
        // Closes first, so the dialog is gone on every branch, the unsupported one included.
        dialog.dismiss();

        switch (shareItem.social_media) {
            case LeyoShareParamType.SHARE_TYPE_WEIBO: // 微博
                // The caller's text wins; when mContent is null or empty, the item's
                // copywriting_config is used instead, e.g. content "" with copywriting "Play now"
                // sends "Play now".
                LeyoShareParam weiboParam = new LeyoShareParam.Builder()
                        .setUri(mUri)
                        .setContent(TextUtils.isEmpty(mContent) ? shareItem.copywriting_config : mContent)
                        .build();
                LeyoWeibo.getInstance().share(weiboParam, mLeyoShareCallback);
                break;
            case LeyoShareParamType.SHARE_TYPE_XHS: // 小红书
                // Xiaohongshu receives only the Uri; neither mContent nor copywriting_config is
                // passed along.
                LeyoXHS.getInstance().share(mUri, mLeyoShareCallback);
                break;
            case LeyoShareParamType.SHARE_TYPE_DOUYIN: // 抖音
                LeyoShareParam douyinParam = new LeyoShareParam.Builder()
                        .setUri(mUri)
                        .setContent(TextUtils.isEmpty(mContent) ? shareItem.copywriting_config : mContent)
                        .build();
                LeyoDouyin.getInstance().share(douyinParam, mLeyoShareCallback);
                break;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS: // 朋友圈
                // Both WeChat targets go to the same LeyoWX instance; setPlatform is what
                // separates moments from friends.
                LeyoShareParam momentsParam = new LeyoShareParam.Builder()
                        .setUri(mUri)
                        .setContent(TextUtils.isEmpty(mContent) ? shareItem.copywriting_config : mContent)
                        .setPlatform(LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS)
                        .build();
                LeyoWX.getInstance().share(momentsParam, mLeyoShareCallback);
                break;
            case LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS: // 微信好友
                LeyoShareParam friendsParam = new LeyoShareParam.Builder()
                        .setUri(mUri)
                        .setContent(TextUtils.isEmpty(mContent) ? shareItem.copywriting_config : mContent)
                        .setPlatform(LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS)
                        .build();
                LeyoWX.getInstance().share(friendsParam, mLeyoShareCallback);
                break;
            case LeyoShareParamType.SHARE_TYPE_SAVE: // 保存图片
                // onSucceed is sent as soon as saveToGallery returns, with SHARE_TYPE_SAVE as the
                // platform value.
                ShareImageUtil shareImageUtil = new ShareImageUtil(mUri);
                shareImageUtil.saveToGallery(activity);
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onSucceed(LeyoShareParamType.SHARE_TYPE_SAVE);
                }
                break;
            default:
                // Reports "-2" with the unknown social_media value appended to the message.
                if (mLeyoShareCallback != null) {
                    mLeyoShareCallback.onFailed("-2", "不支持的分享平台: " + shareItem.social_media);
                }
                break;
        }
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
        // Does nothing when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
