// Stand-in for the Douyin OpenSDK: keeps the configuration and creates DouYinOpenApi objects.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/**
 * Factory of DouYinOpenApi.
 */
public final class DouYinOpenApiFactory {
    private static DouYinOpenSDKConfig sConfig;

    private DouYinOpenApiFactory() {
    }

    public static void initConfig(DouYinOpenSDKConfig config) {
        sConfig = config;
    }

    /**
     * @return an API working with the activity, or null when the activity is null
     */
    public static DouYinOpenApi create(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new DouYinOpenApiImpl(activity, sConfig == null ? null : sConfig.getClientKey());
    }
}
