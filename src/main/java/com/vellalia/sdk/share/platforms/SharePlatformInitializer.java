/*
 * Initializes each configured share platform once from a list of SharePlatformItem entries. It
 * dispatches on social_media to the matching platform singleton and passes the item's key.
 * Xiaohongshu gets only the activity.
 */
package com.vellalia.sdk.share.platforms;

import android.app.Activity;

import com.vellalia.sdk.core.gameData.bean.SharePlatformItem;
import com.vellalia.sdk.share.LeyoShareParamType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharePlatformInitializer {

    public static void initializeSharePlatforms(Activity activity, List<SharePlatformItem> items) {
        if (items == null || items.isEmpty()) return;
        // 使用 Set 来跟踪已经初始化过的平台，实现去重
        Set<Integer> initializedPlatforms = new HashSet<>();
        // Duplicates are detected by social_media value. The two WeChat types are different
        // values, so if both appear, LeyoWX.initSDK runs twice, with each item's key.
        for (SharePlatformItem item : items) {
            // 如果当前平台已经被初始化过，则跳过
            if (initializedPlatforms.contains(item.social_media)) {
                continue;
            }
            // 根据平台类型调用对应的初始化方法
            switch (item.social_media) {
                case LeyoShareParamType.SHARE_TYPE_WEIBO:
                    LeyoWeibo.getInstance().initSDK(activity, item.key);
                    break;

                case LeyoShareParamType.SHARE_TYPE_DOUYIN:
                    LeyoDouyin.getInstance().initSDK(activity, item.key);
                    break;

                case LeyoShareParamType.SHARE_TYPE_WECHAT_MOMENTS:
                case LeyoShareParamType.SHARE_TYPE_WECHAT_FRIENDS:
                    LeyoWX.getInstance().initSDK(activity, item.key);
                    break;

                case LeyoShareParamType.SHARE_TYPE_XHS:
                    LeyoXHS.getInstance().initSDK(activity);
                    break;

                // Unknown types still get added to the set below, so repeated unknown entries are
                // skipped as well.
                default:
                    // 对于未知的平台类型，可以忽略
                    break;
            }
            // 将已初始化的平台ID添加到集合中
            initializedPlatforms.add(item.social_media);
        }

    }
}
