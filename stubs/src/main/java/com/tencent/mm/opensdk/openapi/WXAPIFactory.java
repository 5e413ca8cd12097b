// Stand-in for the WeChat OpenSDK: creates IWXAPI objects.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/**
 * Factory of IWXAPI.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * @param checkSignature kept for the caller's sake; the stand-in checks no signature
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
