/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as lowercase hex. Any
 * exception, including a null argument, becomes an empty result.
 */
package com.vellalia.sdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests.
 */
public class Md5Util {

    /**
     * @return the MD5 of the UTF-8 bytes of str as 32 lowercase hex characters, or "" on failure
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops a negative byte such as -1 from widening to a negative
                // int, so it prints as ff and each byte is always exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
