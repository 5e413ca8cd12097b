/*
 * Static switch shared by the whole SDK: isDebug starts false, so verbose and info output stays
 * silent until the host turns it on.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

/**
 * SDK logger with one fixed tag. V and I lines are printed only after setDebug(true); E lines are
 * always printed.
 */
public class LeyoLogUtil {

    private static final String TAG = "LeyoGameSDK";
    private static boolean isDebug = false;

    /**
     * 日志输出开关，true: 输出 false: 不输出
     */
    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logV(String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void logI(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
