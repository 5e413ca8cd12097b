// Stand-in for the ByteDance AppLog SDK: keeps the configuration it is started with (getInitConfig) and
// logs it; sends nothing.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Event reporting.
 */
public final class AppLog {
    private static final String TAG = "AppLogStandIn";
    private static InitConfig sConfig;
    private static boolean sEncryptAndCompress;

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
        Log.i(TAG, "setEncryptAndCompress " + enable);
    }

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        Log.i(TAG, "init " + config + ", encryptAndCompress: " + sEncryptAndCompress);
    }

    /**
     * @return the configuration given to init, or null before it
     */
    public static InitConfig getInitConfig() {
        return sConfig;
    }
}
