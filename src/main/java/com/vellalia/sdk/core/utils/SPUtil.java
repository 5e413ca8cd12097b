/*
 * Wraps one private SharedPreferences file with typed getters and setters for int, boolean, String
 * and double. Every accessor reopens the file through getSP, and every write goes out through
 * apply.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's own SharedPreferences file. A null context reads as the default
 * value and writes nothing, since some callers pass the activity before the SDK is initialised.
 */
public class SPUtil {

    private static final String SP_NAME = "leyo_sdk_sp";

    /**
     * Opens the file by its fixed name in private mode; all accessors share this one file, so keys
     * must be unique across every caller.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setIntSP(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        getSP(context).edit().putInt(key, value).apply();
    }

    /**
     * @return the stored value, or 0 when there is none
     */
    public static int getIntSP(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return getSP(context).getInt(key, 0);
    }

    public static void setBooleanSP(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getSP(context).edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored value, or false when there is none
     */
    public static boolean getBooleanSP(Context context, String key) {
        if (context == null) {
            return false;
        }
        return getSP(context).getBoolean(key, false);
    }

    public static void setStringSP(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getSP(context).edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, or "" (never null) when there is none
     */
    public static String getStringSP(Context context, String key) {
        if (context == null) {
            return "";
        }
        String value = getSP(context).getString(key, "");
        // The extra check keeps the never-null promise whatever getString returns.
        return value == null ? "" : value;
    }

    /**
     * SharedPreferences has no double, so the value is kept as the long holding its bits.
     */
    public static void setDoubleSP(Context context, String key, double value) {
        if (context == null) {
            return;
        }
        // Raw bits keep every double exactly, NaN payloads included; for example, 1.5 is stored as
        // the long 0x3FF8000000000000.
        getSP(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * @return the stored value, or 0.0 when there is none
     */
    public static double getDoubleSP(Context context, String key) {
        if (context == null) {
            return 0;
        }
        // The default is the bit pattern of 0.0, which is the long 0, so a missing key decodes to
        // 0.0.
        return Double.longBitsToDouble(getSP(context).getLong(key, Double.doubleToRawLongBits(0)));
    }
}
