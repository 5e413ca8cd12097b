/*
 * Builds the encrypted request and reads the encrypted reply for every Leyo server call. A caller
 * first draws a key and an iv with getAesKey and getIv and passes them to getHeaders and getBody.
 * It must keep the same pair for decryptData when the reply arrives, because the server encrypts
 * its payload under the key and iv it received in the headers. One static switch, set through
 * setLogger, decides whether the plain request and reply text is logged.
 */
package com.vellalia.sdk.core.config;

import android.util.Base64;
import android.util.Log;

import com.vellalia.sdk.core.LeyoCore;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Request protocol of the Leyo servers. Each request takes a fresh key and iv, sends them in its
 * headers, posts {"data":"<Base64 of AES/CBC/PKCS5Padding(json)>"} and gets its reply payload
 * encrypted the same way under "data" of {"status":200,"message":"ok","data":"..."}.
 */
public class LeyoHttpParams {

    /**
     * 62 characters to draw from; each one is a single byte in UTF-8, so 16 of them give the
     * 16-byte key (AES-128) and the 16-byte iv.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String TAG = "LeyoGameSDK";

    /**
     * 网络日志开关
     */
    private static boolean isLogger = false;

    public static void setLogger(boolean enable) {
        isLogger = enable;
    }

    /**
     * 16 random letters and digits, fresh for every request.
     */
    public static String getAesKey() {
        return randomText(16);
    }

    /**
     * 16 random letters and digits, fresh for every request.
     */
    public static String getIv() {
        return randomText(16);
    }

    /**
     * Headers of one request. Every value is printable ASCII, as OkHttp requires.
     *
     * @param event 事件名（接口标识）
     */
    public static HashMap<String, String> getHeaders(String event, String aesKey, String iv) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoCore.getInstance().getVersion());
        headers.put("X-LEYO-EVENT", event);
        headers.put("X-LEYO-KEY", aesKey);
        headers.put("X-LEYO-IV", iv);
        headers.put("X-LEYO-CID", LeyoCore.getInstance().getCid());
        return headers;
    }

    /**
     * The body to post: {"data":"<Base64 of the encrypted json>"}.
     */
    public static String getBody(String json, String aesKey, String iv) throws Exception {
        if (isLogger) {
            Log.i(TAG, "request: " + json);
        }
        // Throws when the key or iv does not encode to a byte length AES accepts, and getBody
        // passes the exception on to its caller.
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, aesKey, iv);
        byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        // Base64 needs no escaping inside a JSON string.
        return "{\"data\":\"" + Base64.encodeToString(encrypted, Base64.NO_WRAP) + "\"}";
    }

    /**
     * The decrypted payload text of a reply, or "" when its "data" is absent, null or empty.
     */
    public static String decryptData(JSONObject reply, String aesKey, String iv) throws Exception {
        // has covers a missing key and isNull covers a JSON null, so neither case reaches
        // getString.
        if (reply == null || !reply.has("data") || reply.isNull("data")) {
            return "";
        }
        String data = reply.getString("data");
        if (data.isEmpty()) {
            return "";
        }
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE, aesKey, iv);
        // A wrong key or iv usually fails the padding check here and throws; LeyoEmail reports
        // that as an unreadable reply.
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        String text = new String(decrypted, StandardCharsets.UTF_8);
        if (isLogger) {
            Log.i(TAG, "reply: " + text);
        }
        return text;
    }

    private static Cipher getCipher(int mode, String aesKey, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Each position is drawn independently, so characters may repeat; a length of 16 gives
        // 62^16 possible strings.
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
