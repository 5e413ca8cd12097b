// Stand-in for the Weibo SDK: creates IWBAPI objects.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

/**
 * Factory of IWBAPI.
 */
public final class WBAPIFactory {

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new WBApiImpl(context);
    }
}
