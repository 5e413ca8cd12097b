package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;

import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.IRealNameApiListener;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class SmokeTest extends SdkTestBase {
    @Test
    public void configAndRealName() {
        assertEquals(1, realNameType);
        assertEquals("10001", SdkManager.getInstance().getXmlConfigDataWithKey("leyo_app_id"));
        AtomicReference<String> r = new AtomicReference<>();
        SdkManager.getInstance().realNameApi("", "", new IRealNameApiListener() {
            @Override public void onSuccess() { r.set("ok"); }
            @Override public void onFailed(int code, String msg) { r.set(code + ""); }
        });
        assertEquals("5001", await(r));
        AtomicReference<String> l = new AtomicReference<>();
        SdkManager.getInstance().login(1, new IAuthLoginListener() {
            @Override public void onSuccess(int loginType, String userId, String uid, long cruTime, int status, int purchaseSwitch, long createTimestamp, String createDate) { l.set("ok " + userId); }
            @Override public void onFailed(String errCode, String errMsg) { l.set(errCode + errMsg); }
        });
        assertEquals("ok 100001", await(l));
    }
}
