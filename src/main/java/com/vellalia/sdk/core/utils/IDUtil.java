/*
 * Each getter wraps one system lookup in try/catch and maps null to "", so callers can concatenate
 * or compare results without checks. getUserId prefers the Android ID and falls back to a random
 * 32-hex-character UUID stored under leyo_user_uuid, so the fallback is the same on later calls.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers. No method throws or returns null: an id that is missing or that the app may
 * not read (for example without READ_PHONE_STATE, or on Android 10+) comes back as "".
 */
public class IDUtil {

    private static final String LEYO_USER_UUID = "leyo_user_uuid";

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getICCID(Context context) {
        try {
            // Any exception, such as a SecurityException without phone-state permission, returns
            // "" instead of reaching the caller.
            String iccid = getTelephonyManager(context).getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            String imsi = getTelephonyManager(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            String imei = getTelephonyManager(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The user id of this device: the Android ID, or when that is empty a random UUID made once
     * and kept in SPUtil.
     */
    public static String getUserId(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String uuid = SPUtil.getStringSP(context, LEYO_USER_UUID);
        if (TextUtils.isEmpty(uuid)) {
            // Removing the dashes turns a 36-character UUID into 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // Stored right away so later calls on this device return the same value.
            SPUtil.setStringSP(context, LEYO_USER_UUID, uuid);
        }
        return uuid;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // getSystemService may return null on devices without telephony; each caller catches the
        // resulting NullPointerException and returns "".
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
