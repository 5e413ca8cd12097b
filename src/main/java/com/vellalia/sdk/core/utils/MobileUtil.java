/*
 * Checks mainland China mobile numbers against one precompiled regular expression; null never
 * matches.
 */
package com.vellalia.sdk.core.utils;

import java.util.regex.Pattern;

/**
 * Phone number checks.
 */
public class MobileUtil {

    /**
     * Compiled once and shared; matches() must cover the whole input, so 13912345678 passes and a
     * 12-digit string fails.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for an 11-digit mainland China mobile number (1, then 3-9, then nine digits).
     */
    public static boolean isValidChinaPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        return CHINA_PHONE.matcher(phoneNumber).matches();
    }
}
