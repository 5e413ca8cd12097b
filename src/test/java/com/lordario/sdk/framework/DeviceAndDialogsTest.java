/*
 * Drives the SDK facade under Robolectric against a local game server: the real-name dialog, the
 * privacy dialog, device helpers, analytics forwarding and rewarded ads. Each test calls
 * SdkManager, idles the main looper so posted UI work runs, then finds views by tag in the latest
 * dialog and clicks them. Listener outcomes are put into AtomicReferences that await waits on. The
 * requests the server received are then read back to check what the SDK sent.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;
import android.widget.EditText;

import cn.gravity.android.GravityEngineSDK;
import cn.thinkingdata.analytics.TDAnalytics;

import com.lordario.sdk.framework.listener.ICheckRealNameListener;
import com.lordario.sdk.framework.listener.ICsjRewardAdsListener;
import com.lordario.sdk.framework.listener.IPrivacyViewListener;
import com.vellalia.sdk.core.login.LeyoLoginView;
import com.vellalia.sdk.core.login.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.core.login.activity.UserWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Uses server, activity, await, awaitRequest, loginQuietly and assertNotLogged from SdkTestBase.
 */
public class DeviceAndDialogsTest extends SdkTestBase {

    /** An ID number with a correct GB 11643 check digit, born 1949-12-31. */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Goes through one full real-name pass in the dialog, then makes a second call that must be
     * answered from the remembered result.
     */
    @Test
    public void checkRealNameDialogPassesAndIsRemembered() throws Exception {
        List<String> events = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        SdkManager.getInstance().checkRealName(realNameListener(events, result));
        // The dialog is shown by posted main-thread work, so the looper is idled before looking
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        fillRealName(dialog, "张三", ID_CARD);
        // The expected age is the number of whole years between the birth date and today, so the
        // expectation moves with the calendar.
        int age = Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears();
        assertEquals("success " + age, await(result));
        // shown fires when the dialog opens and clicked when confirm is pressed; success arrives
        // through result, not events.
        assertEquals("[shown, clicked]", events.toString());
        assertFalse(dialog.isShowing());
        // The first request to the check endpoint must carry the typed name and ID number as JSON
        // fields.
        JSONObject form = server.received("GameAuth/check").get(0).json();
        assertEquals("张三", form.getString("name"));
        assertEquals(ID_CARD, form.getString("idcard"));
        // Neither piece of personal data may appear in any log output.
        assertNotLogged(ID_CARD, "张三");

        // A passed check answers at once, without the dialog and without asking the server.
        events.clear();
        result.set(null);
        SdkManager.getInstance().checkRealName(realNameListener(events, result));
        assertEquals("success " + age, await(result));
        assertEquals("[]", events.toString());
        // The latest dialog is still the first one, so no new dialog was built.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Still one request: the second answer came without asking the server.
        assertEquals(1, server.received("GameAuth/check").size());
    }

    /**
     * Empty input is refused on the device with a toast, and the dialog stays open. A wrong check
     * digit reaches the server, which rejects it.
     */
    @Test
    public void checkRealNameRejectsEmptyFieldsAndBadIdNumber() {
        List<String> events = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        SdkManager.getInstance().checkRealName(realNameListener(events, result));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Empty fields: a toast, the dialog stays and nothing is asked.
        fillRealName(dialog, "", "");
        // Idled so that any posted toast is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No outcome yet: empty fields neither succeed nor fail.
        assertNull(result.get());

        // Wrong check digit: the server says no.
        fillRealName(dialog, "张三", "110105194912310021");
        assertEquals("failed 实名认证失败", await(result));
        // Both presses count as clicks, including the one refused for empty fields.
        assertEquals("[shown, clicked, clicked]", events.toString());
        assertFalse(dialog.isShowing());
        // Exactly one request, so the empty attempt never reached the server.
        assertEquals(1, server.received("GameAuth/check").size());
    }

    /**
     * Checks that each link label opens the matching web activity with its url as an extra, and
     * that agree and reject each close the dialog with their own callback.
     */
    @Test
    public void privacyViewLinksAcceptAndReject() {
        AtomicReference<String> result = new AtomicReference<>();
        IPrivacyViewListener listener = new IPrivacyViewListener() {
            @Override public void onAccept() { result.set("accept"); }
            @Override public void onReject() { result.set("reject"); }
        };
        SdkManager.getInstance().showPrivacyView(listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();

        root.findViewWithTag("leyo_protocol_user").performClick();
        // Robolectric records started intents instead of launching them; getNextStartedActivity
        // returns them in order.
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserWebViewActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("https://www.privacy.example/user.html", user.getStringExtra(LeyoLoginView.USER_URL));
        root.findViewWithTag("leyo_protocol_privacy").performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.privacy.example/privacy.html", privacy.getStringExtra(LeyoLoginView.PRIVACY_URL));
        // Opening a link decides nothing, so no callback has fired.
        assertNull(result.get());

        root.findViewWithTag("leyo_protocol_agree").performClick();
        assertEquals("accept", await(result));
        assertFalse(dialog.isShowing());

        // Reset so that the reject check cannot pass on the earlier accept.
        result.set(null);
        // A second call builds a new dialog, because agree dismissed the first.
        SdkManager.getInstance().showPrivacyView(listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog second = ShadowDialog.getLatestDialog();
        second.getWindow().getDecorView().findViewWithTag("leyo_protocol_reject").performClick();
        assertEquals("reject", await(result));
        assertFalse(second.isShowing());
    }

    /**
     * Checks the device id, notch detection, clipboard round trip, openUrl, the log switch and
     * exitGame against the Robolectric activity.
     */
    @Test
    public void deviceHelpers() {
        SdkManager sdk = SdkManager.getInstance();
        assertEquals("a1b2c3d4e5f60718", sdk.getDeviceId());

        // Before any cutout is reported, the window counts as not notched and has height 0.
        assertFalse(sdk.isNotchScreen());
        assertEquals(0, sdk.getNotchScreenHeight());
        // The system reports a 80 px top cutout to the game's window, as a notched phone does.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // Copies the current insets state so that only the cutout changes; onStateChanged then
        // delivers it to the window as a device would.
        InsetsState state = new InsetsState(insets.getState(), true);
        // Top safe inset of 80 px, with an 80x80 bounding rect at the top edge from x 500 to 580.
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(500, 0, 580, 80), null, null));
        insets.onStateChanged(state);
        // Idled so that any posted inset dispatch has run before the helpers read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sdk.isNotchScreen());
        // The reported notch height equals the top safe inset, 80.
        assertEquals(80, sdk.getNotchScreenHeight());

        sdk.setClipboard("invite-code-42");
        assertEquals("invite-code-42", sdk.getClipboard());

        sdk.openUrl("https://www.example.com/news");
        shadowOf(Looper.getMainLooper()).idle();
        // openUrl must start an ACTION_VIEW intent that carries the url unchanged as its data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/news", view.getDataString());

        // With logging off, an empty url leaves no sdk_logger lines; with it on, the same call
        // logs, so setLogEnable gates that tag.
        ShadowLog.clear();
        sdk.setLogEnable(false);
        sdk.openUrl("");
        assertTrue(ShadowLog.getLogsForTag("sdk_logger").isEmpty());
        sdk.setLogEnable(true);
        sdk.openUrl("");
        assertFalse(ShadowLog.getLogsForTag("sdk_logger").isEmpty());

        // The four strings are passed as given; only the finishing activity is checked afterwards.
        sdk.exitGame("a", "b", "c", "d");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each analytics call must reach both engines in order, under each engine's own names.
     * ThinkingData keeps userSet-style names and gets setAccountId as login. GravityEngine gets
     * user_set, user_setOnce and user_append, and has no account call in its list.
     */
    @Test
    public void analyticsReachThinkingDataAndGravityEngine() {
        // Call counts are taken first, so only this test's calls are compared.
        int td = TDAnalytics.getCalls().size();
        int ge = GravityEngineSDK.getCalls().size();
        SdkManager sdk = SdkManager.getInstance();
        sdk.track("level_up", "{\"level\":3}");
        sdk.timeEvent("battle");
        sdk.setAccountId("100001");
        sdk.setUserProperties("{\"vip\":2}", "userSet");
        sdk.setUserProperties("{\"first\":1}", "userSetOnce");
        sdk.setUserProperties("{\"coins\":5}", "userAdd");
        sdk.setSuperProperties("{\"server\":\"s1\"}");
        assertEquals("[track level_up {\"level\":3}, timeEvent battle, login 100001, userSet {\"vip\":2},"
                        + " userSetOnce {\"first\":1}, userAdd {\"coins\":5}, setSuperProperties {\"server\":\"s1\"}]",
                TDAnalytics.getCalls().subList(td, TDAnalytics.getCalls().size()).toString());
        assertEquals("[track level_up {\"level\":3}, timeEvent battle, user_set {\"vip\":2},"
                        + " user_setOnce {\"first\":1}, user_append {\"coins\":5}, setSuperProperties {\"server\":\"s1\"}]",
                GravityEngineSDK.getCalls().subList(ge, GravityEngineSDK.getCalls().size()).toString());
    }

    /**
     * Loads and plays a rewarded ad after a quiet login, then checks the callbacks, the
     * GravityEngine ad-show event and the report sent to the server.
     */
    @Test
    public void rewardAdPlaysRewardsAndIsReported() throws Exception {
        String userId = loginQuietly();
        SdkManager sdk = SdkManager.getInstance();
        sdk.loadRewardAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Loading completes through posted work, so readiness is checked after idling the looper.
        assertTrue(sdk.isRewardAdReady());
        sdk.showCsjToolsView();

        List<String> events = new ArrayList<>();
        AtomicReference<String> closed = new AtomicReference<>();
        int ge = GravityEngineSDK.getCalls().size();
        sdk.playRewardAd(new ICsjRewardAdsListener() {
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdVideoBarClick() { events.add("click"); }
            @Override public void onAdClose() { closed.set("close"); }
            @Override public void onVideoComplete() { events.add("complete"); }
            @Override public void onVideoError() { events.add("error"); }
            @Override public void onRewardArrived(boolean isVerified, String rewardName, String rewardAmount, String rewardId) {
                events.add("reward " + isVerified);
            }
            @Override public void onSkippedVideo() { events.add("skipped"); }
        });
        // Waits for close before reading events, which must then hold exactly the expected
        // sequence.
        await(closed);
        // No click, error or skip is expected, and the reward must arrive verified.
        assertEquals("[show, complete, reward true]", events.toString());
        List<String> geCalls = GravityEngineSDK.getCalls().subList(ge, GravityEngineSDK.getCalls().size());
        // contains rather than equals, because other GravityEngine calls may come during play; the
        // expected text must match exactly, spacing included.
        assertTrue(geCalls.toString(), geCalls.contains("trackAdShowEvent    reward windmill 12.5"));

        // The bxLog report must name the logged-in user, give the eCPM as the string 12.5 and give
        // type 1.
        JSONObject report = awaitRequest("bxLog").json();
        assertEquals(userId, report.getString("user_id"));
        assertEquals("12.5", report.getString("ecpm"));
        assertEquals(1, report.getInt("type"));
    }

    /**
     * Sends dialog events into events and the outcome into result, as "success age" or "failed
     * message".
     */
    private static ICheckRealNameListener realNameListener(List<String> events, AtomicReference<String> result) {
        return new ICheckRealNameListener() {
            @Override public void onRealNameDialogShown() { events.add("shown"); }
            @Override public void onRealNameVerifyButtonClicked() { events.add("clicked"); }
            @Override public void onRealNameVerifySuccess(int age) { result.set("success " + age); }
            @Override public void onRealNameVerifyFailed(String errMsg) { result.set("failed " + errMsg); }
        };
    }

    /** Types name and ID number into the real-name dialog and presses its button. */
    private static void fillRealName(Dialog dialog, String name, String idCard) {
        // Fields are found by tag, so the dialog's views must carry these tags.
        View root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("leyo_real_name_name")).setText(name);
        ((EditText) root.findViewWithTag("leyo_real_name_idcard")).setText(idCard);
        // performClick runs the confirm handler at once on the calling thread.
        root.findViewWithTag("leyo_real_name_confirm").performClick();
    }

}
