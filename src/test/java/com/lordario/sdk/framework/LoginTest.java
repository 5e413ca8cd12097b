/*
 * Drives login and phone binding through the real dialogs under Robolectric, acting as the player
 * would. Each test starts SdkManager.login or a bind call with a listener that writes one string
 * into an AtomicReference, then types into and taps views of the latest dialog. Server behaviour
 * is read and steered through server (received, answerWith, lastSmsCode, boundPhone, reset).
 * WeChat and QQ replies are fed back the way those apps would deliver them: an Intent to
 * WXEntryActivity, or onActivityResult on LeyoQQLogin. Callbacks, dialogs and toasts appear only
 * after the main looper is idled, which is why tap, toast, login and until all idle it.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lordario.sdk.channel.dbs_domestic.wxapi.WXEntryActivity;
import com.lordario.sdk.framework.listener.IAuthBindListener;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.LeyoLogin;
import com.vellalia.sdk.core.login.LeyoQQLogin;
import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.stub.server.LeyoServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Login without UI, the login screen (phone, tourist, WeChat, QQ), logout and phone binding, played as a game and a
 * player would.
 */
public class LoginTest extends SdkTestBase {

    /**
     * Eleven digits; the screen test types it with one digit missing to trigger the wrong-number
     * toast.
     */
    private static final String PHONE = "13800138000";
    /**
     * Differs from PHONE so the change-bind step can show the binding moving to a new number.
     */
    private static final String NEW_PHONE = "15900159000";

    @Test
    public void loginWithoutUi() {
        AtomicReference<String> result = login(1);
        // Style 1 logs in with no screen: login type 1, user id 100001, the device id as uid, and
        // purchase switch 1.
        assertEquals("ok 1 100001 a1b2c3d4e5f60718 1", await(result));
        LeyoServerStub.Received sent = server.received("v2.index/login").get(0);
        assertEquals("a1b2c3d4e5f60718", sent.json().optString("uid"));
        assertEquals(realNameType, sent.json().optInt("realname_type"));
    }

    @Test
    public void loginScreenWithPhoneAndCode() {
        AtomicReference<String> result = login(2);
        Dialog screen = latestDialog();
        // The first tap, made before agreeing, checks the privacy gate; ll_check_privacy then
        // ticks the agreement.
        tap(screen, R.id.btn_mobile_login);
        assertEquals("请先勾选同意《用户协议》和《隐私政策》", toast());
        tap(screen, R.id.ll_check_privacy);
        type(screen, R.id.et_phone, "1380013800");
        tap(screen, R.id.btn_get_code);
        assertEquals("请输入正确的手机号!", toast());
        assertTrue(server.received("send_code").isEmpty());

        type(screen, R.id.et_phone, PHONE);
        String code = requestCode(screen, R.id.btn_get_code, PHONE);
        // Chooses a code that always differs from the one the server sent, so the reply is a
        // refusal.
        type(screen, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tap(screen, R.id.btn_mobile_login);
        // The refusal arrives from the server asynchronously, so the test waits for the toast
        // instead of reading it at once.
        until(() -> "wrong verification code".equals(toast()));
        assertNull(result.get());
        assertTrue(screen.isShowing());

        type(screen, R.id.et_code, code);
        tap(screen, R.id.btn_mobile_login);
        assertEquals("ok 2 100001 " + PHONE + " 1", await(result));
        assertFalse(screen.isShowing());
    }

    @Test
    public void loginScreenWithWeChat() throws Exception {
        // LeyoWXLogin keeps the Activity of its first init for the process; start it fresh as a game's process does.
        Field wxLogin = LeyoWXLogin.class.getDeclaredField("instance");
        // Clears the singleton through reflection so that this test's activity is the one
        // LeyoWXLogin keeps.
        wxLogin.setAccessible(true);
        wxLogin.set(null, null);
        // Registers WeChat as installed so the SDK sends its auth Intent instead of refusing.
        install(IWXAPI.WECHAT_PACKAGE);
        AtomicReference<String> result = login(2);
        Dialog screen = latestDialog();
        tap(screen, R.id.ll_check_privacy);
        // A server reply without the openid is the player's toast, and the screen stays.
        server.answerWith("/wx_openid", "{}");
        weChatAnswers(screen, "wx_auth_code_0");
        until(() -> "No value for openid".equals(toast()));
        assertTrue(screen.isShowing());
        assertNull(result.get());

        weChatAnswers(screen, "wx_auth_code_1");
        String answered = await(result);
        // Index 1 is the second wx_openid request, the one made with the code of the successful
        // attempt.
        assertEquals("wx_auth_code_1", server.received("wx_openid").get(1).json().optString("code"));
        LeyoServerStub.Received sent = server.received("Oauth/login").get(0);
        assertEquals(3, sent.json().optInt("login_type"));
        // The uid is taken from the request the SDK sent, and the expected listener string is
        // built from it.
        assertTrue(sent.json().optString("uid").startsWith("o"));
        assertEquals("ok 3 100001 " + sent.json().optString("uid") + " 1", answered);
        assertFalse(screen.isShowing());
    }

    /** The player taps WeChat on the screen and WeChat answers with code, by starting the app's entry activity. */
    private void weChatAnswers(Dialog screen, String code) {
        tap(screen, R.id.btn_wx_login);
        // getNextStartedActivity consumes the Intent, so each call checks the request made by its
        // own tap.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(IWXAPI.WECHAT_PACKAGE, request.getPackage());
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, request.getIntExtra(IWXAPI.EXTRA_TYPE, 0));
        // The state is copied from the request so the answer matches what the SDK sent, as
        // WeChat's reply would.
        Intent answer = new Intent(activity, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, 0)
                .putExtra(IWXAPI.EXTRA_CODE, code)
                .putExtra(IWXAPI.EXTRA_STATE, request.getStringExtra(IWXAPI.EXTRA_STATE));
        // setup() runs the entry activity's lifecycle, which handles the Intent and returns the
        // code to the SDK.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void loginScreenWithQQ() {
        install(Tencent.QQ_PACKAGE);
        // The host inits QQ and forwards its onActivityResult.
        LeyoQQLogin.getInstance().initSDK(activity, "1100000001");
        AtomicReference<String> result = login(2);
        Dialog screen = latestDialog();
        tap(screen, R.id.ll_check_privacy);
        tap(screen, R.id.btn_qq_login);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, request.intent.getPackage());
        assertEquals(Tencent.REQUEST_LOGIN, request.requestCode);

        // EXTRA_RET 0 marks a successful QQ login; the openid becomes the uid the game receives.
        Intent answer = new Intent()
                .putExtra(Tencent.EXTRA_RET, 0)
                .putExtra(Tencent.EXTRA_OPENID, "QQ0PENID00000001")
                .putExtra(Tencent.EXTRA_ACCESS_TOKEN, "qq_token_1")
                .putExtra(Tencent.EXTRA_EXPIRES_IN, "7776000");
        // Called directly, as the host would forward its own onActivityResult.
        LeyoQQLogin.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, answer);
        assertEquals("ok 4 100001 QQ0PENID00000001 1", await(result));
        assertEquals(4, server.received("Oauth/login").get(0).json().optInt("login_type"));
        assertFalse(screen.isShowing());
    }

    @Test
    public void logoutShowsLoginScreenAgain() {
        String account = touristLogin();
        Dialog first = ShadowDialog.getLatestDialog();
        // A saved session logs in again without the screen.
        assertTrue(await(login(2)).endsWith(" " + account + " 1"));
        // The same latest dialog shows that the saved session logged in with no new screen.
        assertSame(first, ShadowDialog.getLatestDialog());

        SdkManager.getInstance().logout();
        // Logout clears both logins and leaves the token empty, so the next login must show a
        // screen.
        assertFalse(LeyoLogin.getInstance().isLogin());
        assertEquals("", LeyoLogin.getInstance().getLoginToken());
        assertFalse(LeyoGameServerLogin.getInstance().isLogin());
        AtomicReference<String> result = login(2);
        Dialog screen = latestDialog();
        assertNotSame(first, screen);
        assertNull(result.get());

        // A new tourist account whose reply lacks the account id is the player's toast; the next try works.
        tap(screen, R.id.ll_check_privacy);
        server.answerWith("/create_account", "{}");
        tap(screen, R.id.btn_tourist_login);
        until(() -> "No value for account_id".equals(toast()));
        // The second tap gets a normal reply, so the earlier toast did not block another attempt.
        tap(screen, R.id.btn_tourist_login);
        assertTrue(await(result).startsWith("ok 1 "));

        // When the server no longer takes the saved session, the player gets its message and the screen.
        server.reset();
        AtomicReference<String> refused = login(2);
        // The refusal comes back asynchronously and is followed by a new screen, so the test waits
        // for the dialog to change.
        until(() -> ShadowDialog.getLatestDialog() != screen);
        assertEquals("wrong account or password", toast());
        assertTrue(latestDialog().isShowing());
        assertNull(refused.get());
    }

    @Test
    public void phoneBindingOnTouristAccount() {
        String account = touristLogin();
        // Query has request type 1; an unbound account has an empty phone, hence the two spaces;
        // account type 2; isChange false.
        assertEquals("ok 1 false " + account + "  2 false", bindCall(SdkManager.getInstance()::queryBindState));
        // Changing the binding before any phone is bound fails as request type 3 with code -1.
        assertEquals("failed 3 -1 该账号未绑定过手机号", bindCall(SdkManager.getInstance()::changeBind));

        // A wrong code keeps the dialog open with the server's message; cancel is the game's failure.
        AtomicReference<String> bind = bindStart(SdkManager.getInstance()::bind);
        Dialog dialog = latestDialog();
        type(dialog, R.id.et_phone, PHONE);
        String code = requestCode(dialog, R.id.btn_get_code, PHONE);
        type(dialog, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tap(dialog, R.id.btn_mobile_binding_confirm);
        // In the bind dialog the server's message appears in tv_error_tip, not as a toast.
        until(() -> "wrong verification code".contentEquals(((TextView) dialog.findViewById(R.id.tv_error_tip)).getText()));
        assertNull(bind.get());
        tap(dialog, R.id.btn_mobile_binding_cancel);
        // Cancel reports request type 2 failure, and the server keeps no phone for the account.
        assertEquals("failed 2 -1 用户取消绑定", await(bind));
        assertNull(server.boundPhone(account));

        bind = bindStart(SdkManager.getInstance()::bind);
        Dialog second = latestDialog();
        type(second, R.id.et_phone, PHONE);
        // The code from the first dialog is reused without a new request; the test relies on the
        // server still accepting it.
        type(second, R.id.et_code, code);
        tap(second, R.id.btn_mobile_binding_confirm);
        assertEquals("ok 2 true " + account + " " + PHONE + " 2 false", await(bind));
        assertEquals(PHONE, server.boundPhone(account));
        assertEquals("ok 1 true " + account + " " + PHONE + " 2 false", bindCall(SdkManager.getInstance()::queryBindState));

        AtomicReference<String> change = bindStart(SdkManager.getInstance()::changeBind);
        // The change dialog opens only after an asynchronous step, so the test waits until it
        // replaces the bind dialog.
        until(() -> ShadowDialog.getLatestDialog() != second);
        Dialog third = latestDialog();
        // The old phone's code comes first, then the new phone and its own code, each requested
        // from the same dialog.
        type(third, R.id.et_old_code, requestCode(third, R.id.tv_get_old_code, PHONE));
        type(third, R.id.et_new_phone, NEW_PHONE);
        type(third, R.id.et_new_code, requestCode(third, R.id.btn_get_new_code, NEW_PHONE));
        tap(third, R.id.btn_mobile_change_confirm);
        assertEquals("ok 3 true " + account + " " + NEW_PHONE + " 2 true", await(change));
        assertEquals(NEW_PHONE, server.boundPhone(account));

        // A reply the SDK cannot read is a failure.
        server.answerWith("/query_phone_bind", "{}");
        // A reply without phone reaches the game as a request type 1 failure carrying the parse
        // message.
        assertEquals("failed 1 -1 No value for phone", bindCall(SdkManager.getInstance()::queryBindState));
    }

    /** Logs in as a tourist from the login screen; returns the account id (the uid the game gets). */
    private String touristLogin() {
        AtomicReference<String> result = login(2);
        Dialog screen = latestDialog();
        tap(screen, R.id.ll_check_privacy);
        tap(screen, R.id.btn_tourist_login);
        String answered = await(result);
        String account = server.received("Oauth/login").get(0).json().optString("uid");
        // The user id must be 1 followed by five digits, and the uid must be the one sent in
        // Oauth/login.
        assertTrue(answered, answered.matches("ok 1 1\\d{5} " + account + " 1"));
        assertFalse(screen.isShowing());
        return account;
    }

    /**
     * Style 1 answers with no screen and style 2 shows the login screen unless a saved session
     * exists. Idling once shows any dialog and runs callbacks posted at once; the result stays
     * null while the player still has to act.
     */
    private static AtomicReference<String> login(int style) {
        AtomicReference<String> result = new AtomicReference<>();
        SdkManager.getInstance().login(style, new IAuthLoginListener() {
            @Override
            public void onSuccess(int loginType, String userId, String uid, long cruTime, int status, int purchaseSwitch, long createTimestamp, String createDate) {
                result.set("ok " + loginType + " " + userId + " " + uid + " " + purchaseSwitch);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                result.set("failed " + errCode + " " + errMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * The same pattern for bind calls: idling lets a dialog appear or a direct callback fire
     * before the caller continues.
     */
    private static AtomicReference<String> bindStart(Consumer<IAuthBindListener> call) {
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(new IAuthBindListener() {
            @Override
            public void onSuccess(int requestType, boolean isBind, String uid, String phoneNumber, int accountType, boolean isChange) {
                result.set("ok " + requestType + " " + isBind + " " + uid + " " + phoneNumber + " " + accountType + " " + isChange);
            }

            @Override
            public void onFailed(int requestType, String errCode, String errMsg) {
                result.set("failed " + requestType + " " + errCode + " " + errMsg);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static String bindCall(Consumer<IAuthBindListener> call) {
        return await(bindStart(call));
    }

    /** Taps a get-code button and returns the code the server then sent to phone. */
    private String requestCode(Dialog dialog, int button, String phone) {
        // The previous code is kept so the wait ends only on a newly sent code, not on one left
        // from an earlier request.
        String before = server.lastSmsCode(phone);
        tap(dialog, button);
        until(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        return server.lastSmsCode(phone);
    }

    /**
     * A minimal PackageInfo registered in the shadow PackageManager makes the app appear
     * installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a message when no dialog exists or the latest one has already been dismissed.
        assertTrue("no dialog on screen", dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click runs what the click posted, so the caller sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest toast text, which may be left from an earlier action; this is why
        // waits compare exact text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, as await does for a listener. */
    private static void until(BooleanSupplier condition) {
        // Polls every 10 ms for up to 15 seconds, idling the looper each round so server replies
        // and callbacks are delivered.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and polling continues until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Rechecks once after the loop, so a condition that became true on the final round still
        // passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
