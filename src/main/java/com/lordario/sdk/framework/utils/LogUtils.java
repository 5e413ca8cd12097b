/*
 * A gated logcat writer. The volatile flag makes a toggle on one thread visible to log calls on
 * other threads.
 */
package com.lordario.sdk.framework.utils;

import android.util.Log;

/**
 * SDK log, written to logcat under the tag "sdk_logger" while enabled. Off until
 * SdkManager.initSDK or setLogEnable turns it on.
 */
public class LogUtils {

    private static final String TAG = "sdk_logger";
    private static volatile boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void log(String msg) {
        if (logEnabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
