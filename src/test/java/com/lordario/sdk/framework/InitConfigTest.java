/*
 * Exercises SDK init, config lookups, the common-config fetch, the real-name check by API and the
 * play-time window query against the test server set up by SdkTestBase. Each listener call is
 * wrapped so its callback writes one string into an AtomicReference, which the base class's await
 * then returns, so every outcome is compared as a single string. Tests that inspect outgoing
 * requests read server.received(path) only after await returns, so the request has already been
 * recorded.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.lordario.sdk.framework.listener.IAntiAddictionListener;
import com.lordario.sdk.framework.listener.IGetCommonConfigsListener;
import com.lordario.sdk.framework.listener.IRealNameApiListener;
import com.vellalia.stub.server.LeyoServerStub;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Init, config values, common configs, real-name check by API and the play-time window.
 */
public class InitConfigTest extends SdkTestBase {

    /**
     * Must equal the uid the SDK sends: two tests compare it with the request's uid, and it is
     * part of the expected sign.
     */
    private static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /**
     * The server accepts this number; realNameApiRefusals changes only its last character to get a
     * refusal from the server.
     */
    private static final String VALID_ID = "11010519491231002X";

    @Test
    public void initAnswersServerRealNameType() {
        // The base class ran SdkManager.initSDK; the stand-in's realname_type is 1.
        assertEquals(1, realNameType);
        // Init also started the conversion SDK and AppLog with sdk_cfg.xml's app id and channel.
        assertTrue(BDConvert.INSTANCE.isInitialized());
        // Compared with the configured value rather than a literal, so the test follows whatever
        // sdk_cfg.xml holds.
        assertEquals(SdkManager.getInstance().getXmlConfigDataWithKey("leyo_appLog_app_id"), AppLog.getInitConfig().getAppId());
        assertEquals("dbs_domestic", AppLog.getInitConfig().getChannel());
    }

    @Test
    public void xmlConfigValues() {
        SdkManager sdk = SdkManager.getInstance();
        assertEquals("10001", sdk.getXmlConfigDataWithKey("leyo_app_id"));
        assertEquals("dbs_domestic", sdk.getXmlConfigDataWithKey("leyo_channel"));
        assertEquals("https://www.privacy.example/privacy.html", sdk.getXmlConfigDataWithKey("leyo_privacy_url"));
        // An unknown key yields an empty string, not null, so it can be compared directly.
        assertEquals("", sdk.getXmlConfigDataWithKey("no_such_key"));
    }

    @Test
    public void commonConfigsFromServerParams() {
        AtomicReference<String> answer = new AtomicReference<>();
        SdkManager.getInstance().getCommonConfigs(new IGetCommonConfigsListener() {
            @Override
            public void onSuccess(String jsonParam, String notice, String qq, String email, int type) {
                // Joining with "|" keeps empty fields visible as separate slots: "{}||||1" is
                // param "{}", three empty strings and type 1.
                answer.set(jsonParam + "|" + notice + "|" + qq + "|" + email + "|" + type);
            }

            @Override
            public void onFailed(String errMsg) {
                answer.set("failed " + errMsg);
            }
        });
        // The stand-in's params: param "{}", information, qq and email "", realname_type 1.
        assertEquals("{}||||1", await(answer));
    }

    @Test
    public void realNameApiPasses() throws Exception {
        assertEquals("ok", realNameApi("张三", VALID_ID));
        // Exactly one request proves the check went to the server once, with no retry.
        List<LeyoServerStub.Received> checks = server.received("/Home/GameAuth/check");
        assertEquals(1, checks.size());
        assertEquals("au.3yoqu.com", checks.get(0).host);
        JSONObject form = checks.get(0).json();
        assertEquals("张三", form.getString("name"));
        assertEquals(VALID_ID, form.getString("idcard"));
        assertEquals(DEVICE_ID, form.getString("uid"));
        assertEquals("antiaddition_10001", form.getString("appid"));
        assertEquals(activity.getPackageName(), form.getString("package"));
        // The sign is the MD5 of uid + time + the salt Sdk.realNameApi uses.
        assertEquals(md5(DEVICE_ID + form.getString("time") + "YOUR_SIGN_SALT"), form.getString("sign"));
        // The name and ID number go to the server only, never to the log.
        assertNotLogged(VALID_ID, "张三");
    }

    @Test
    public void realNameApiRefusals() {
        // An empty name or ID fails locally with 5001; the empty received list on the next lines
        // shows no request was sent.
        assertEquals("5001", realNameApi("", VALID_ID));
        assertEquals("5001", realNameApi("张三", ""));
        assertTrue(server.received("/Home/GameAuth/check").isEmpty());
        // Wrong check digit: the server answers status 1, which the game gets as the code.
        assertEquals("1", realNameApi("张三", "110105194912310021"));
        // The count of 1 shows that only the malformed number reached the server, so the code "1"
        // came from its reply.
        assertEquals(1, server.received("/Home/GameAuth/check").size());
    }

    @Test
    public void antiAddictionInsideWindow() throws Exception {
        server.setPlayWindow(true);
        assertEquals("ok", antiAddiction());
        List<LeyoServerStub.Received> asks = server.received("/api/v2.index/jiari");
        assertEquals(1, asks.size());
        assertEquals("data.3yoqu.com", asks.get(0).host);
        assertEquals("queryHolidayInfo", asks.get(0).event);
        assertEquals(DEVICE_ID, asks.get(0).json().getString("uid"));
    }

    @Test
    public void antiAddictionOutsideWindow() {
        server.setPlayWindow(false);
        assertEquals("5004", antiAddiction());
    }

    /** Calls realNameApi; "ok" or the failure code. */
    private String realNameApi(String name, String idCard) {
        AtomicReference<String> answer = new AtomicReference<>();
        SdkManager.getInstance().realNameApi(name, idCard, new IRealNameApiListener() {
            @Override
            public void onSuccess() {
                answer.set("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                // The code becomes a string so that success and failure share one type, and no
                // code can read as "ok".
                answer.set(String.valueOf(code));
            }
        });
        return await(answer);
    }

    /** Calls getAntiAddiction; "ok" or the failure code. */
    private String antiAddiction() {
        AtomicReference<String> answer = new AtomicReference<>();
        SdkManager.getInstance().getAntiAddiction(new IAntiAddictionListener() {
            @Override
            public void onSuccess() {
                answer.set("ok");
            }

            @Override
            public void onFailed(int code, String msg) {
                answer.set(String.valueOf(code));
            }
        });
        return await(answer);
    }

    /**
     * The sign must be lowercase hex of the UTF-8 bytes; BigInteger with signum 1 reads the digest
     * as positive, and %032x restores leading zeros, so a digest starting with a zero byte still
     * gives 32 characters.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
