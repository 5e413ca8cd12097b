/*
 * Runs the SDK's game-server features end to end under Robolectric against a local server. Each
 * call is started with one Answer object as its listener. Answer's callback stores the outcome as
 * "ok ..." or "failed ..." text, and answer waits for that text. Requests the server received are
 * then read back to check what was sent, and answerWith makes the server reply with unreadable
 * bodies to exercise the failure paths.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordario.sdk.framework.listener.IDeleteMailListener;
import com.lordario.sdk.framework.listener.IGameDataDeleteListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.IMailListListener;
import com.lordario.sdk.framework.listener.IMailRewardListener;
import com.lordario.sdk.framework.listener.IReadMailListener;
import com.lordario.sdk.framework.listener.IRedeemCodeSwitchListener;
import com.lordario.sdk.framework.listener.IUseRedeemCodeListener;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoQuestionnaireAnswerItem;
import com.vellalia.sdk.core.gameData.bean.LeyoQuestionnaireParam;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.core.gameData.callback.LeyoCheckWordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoConfigCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireListCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoQuestionnaireSubmitCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoTimestampCallback;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.tracking.LeyoEventType;
import com.vellalia.sdk.core.tracking.LeyoQuerySDKEventParam;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.vellalia.sdk.core.tracking.callback.LeyoQuerySDKEventCallback;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.stub.server.LeyoServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Saves, redeem codes, mail, questionnaires, records, event queries, union login and other game-server calls.
 */
public class GameDataTest extends SdkTestBase {

    /**
     * Uploads a save, reads it back with its upload time and version, deletes it, then checks that
     * an unreadable reply becomes a failure.
     */
    @Test
    public void gameSaveComesBackAndIsGoneAfterDelete() {
        loginQuietly();
        // Upload answers "ok " plus its upload time, which the later read must return unchanged.
        String upload = answer(a -> SdkManager.getInstance().uploadGameData("{\"level\":7}", a));
        assertTrue(upload, upload.startsWith("ok "));
        // The version is known only from the request the SDK sent, so it is read from the server's
        // record.
        String ver = server.received("/saveFile").get(0).json().optString("ver");
        assertFalse(ver.isEmpty());
        // Expected shape is data|lastUploadTime|version, as Answer builds it.
        assertEquals("ok {\"level\":7}|" + upload.substring(3) + "|" + ver, requestSave());

        assertEquals("ok", answer(a -> SdkManager.getInstance().deleteGameData(a)));
        // After the delete, the read still succeeds, with empty data, time 0 and an empty version.
        assertEquals("ok |0|", requestSave());

        // A save made after the delete is the one that comes back.
        answer(a -> SdkManager.getInstance().uploadGameData("second", a));
        assertTrue(requestSave().startsWith("ok second|"));

        // A reply the SDK cannot read is answered as a failure.
        server.answerWith("/getFile", "{}");
        // "No value for data" is org.json's message for the missing field, passed through as the
        // failure text.
        assertEquals("failed No value for data", requestSave());
    }

    /**
     * A code works once; a second use and an unknown code fail with the server's code and message.
     */
    @Test
    public void redeemCodeWorksOnceAndUnknownCodesFail() {
        loginQuietly();
        server.addRedeemCode("SPRING2024", "gold*100");
        // The switch answer arrives through onResult(int) as "open 1".
        assertEquals("open 1", answer(a -> SdkManager.getInstance().getRedeemCodeSwitch(a)));
        String used = redeem("SPRING2024");
        // The success text must carry the reward registered with the code.
        assertTrue(used, used.startsWith("ok ") && used.contains("gold*100"));
        assertEquals("failed 400 redeem code already used", redeem("SPRING2024"));
        assertEquals("failed 404 invalid redeem code", redeem("NOSUCHCODE"));
    }

    @Test
    public void mailIsReadRewardedAndDeleted() throws Exception {
        loginQuietly();
        // addMail returns each new mail's id, which later answers must echo.
        int first = server.addMail("Welcome", "Hello", "gold*10");
        int second = server.addMail("Event", "Come back", "gem*1");
        JSONArray list = new JSONArray(mailList());
        assertEquals(2, list.length());
        // The list keeps the order in which the mails were added.
        assertEquals("Welcome", list.getJSONObject(0).getString("title"));

        // Each mail call answers with the id of the mail it acted on.
        assertEquals("ok " + first, answer(a -> SdkManager.getInstance().readMail(first, a)));
        assertEquals("ok " + first, answer(a -> SdkManager.getInstance().getMailReward(first, a)));
        JSONObject mail = new JSONArray(mailList()).getJSONObject(0);
        // The read and claim flags come back as 1 in the next list.
        assertEquals(1, mail.getInt("is_read"));
        assertEquals(1, mail.getInt("is_receive"));

        assertEquals("ok " + first, answer(a -> SdkManager.getInstance().deleteMail(first, a)));
        list = new JSONArray(mailList());
        assertEquals(1, list.length());
        // Only the second mail is left after the first is deleted.
        assertEquals(second, list.getJSONObject(0).getInt("email_id"));
    }

    /**
     * With the login flag cleared, every call answers its not-logged-in failure without sending a
     * request.
     */
    @Test
    public void callsBeforeLoginAnswerTheirFailure() {
        // A fresh game process: the singleton still holds an earlier test's login.
        LeyoGameServerLogin.getInstance().setLoginStatus(false);
        // Request count before the calls, compared at the end to show that nothing was sent.
        int before = server.received().size();

        assertEquals("failed user not login", answer(a -> SdkManager.getInstance().uploadGameData("x", a)));
        assertEquals("failed user not login", requestSave());
        assertEquals("failed user not login", answer(a -> SdkManager.getInstance().deleteGameData(a)));
        // Listeners with a two-argument onFailed add code -2; the one-argument ones give only the
        // message.
        assertEquals("failed -2 user not login", redeem("SPRING2024"));
        assertEquals("failed user not login", mailList());
        assertEquals("failed -2 user not login", answer(a -> LeyoSDK.getInstance().getRecord(a)));
        assertEquals("failed -2 user not login", answer(a -> LeyoSDK.getInstance().getQuestionnaireList(a)));
        assertEquals("failed -2 user not login", query(LeyoEventType.LeyoQuerySDKEventType_Behaviors, null));
        assertEquals(before, server.received().size());
    }

    @Test
    public void questionnaireIsListedAndSubmitted() throws Exception {
        loginQuietly();
        // addQuestionnaire returns the new id, which the list must echo as questionnaire_id.
        int id = server.addQuestionnaire("{\"title\":\"Feedback\",\"questions\":[{\"question_id\":1,\"options\":[1,2]}]}");
        String list = answer(a -> LeyoSDK.getInstance().getQuestionnaireList(a));
        assertTrue(list, list.startsWith("ok "));
        JSONArray questionnaires = new JSONArray(list.substring(3));
        assertEquals(1, questionnaires.length());
        assertEquals(id, questionnaires.getJSONObject(0).getInt("questionnaire_id"));

        LeyoQuestionnaireParam param = new LeyoQuestionnaireParam.Builder().setQuestionnaireId(id)
                .setAnswers(Collections.singletonList(new LeyoQuestionnaireAnswerItem(1, Arrays.asList(2), null))).build();
        assertEquals("ok", answer(a -> LeyoSDK.getInstance().submitQuestionnaire(param, a)));
        // The sent body nests the chosen option ids under answers_id inside each answer.
        JSONObject sent = server.received("/questionnaireSubmit").get(0).json().getJSONArray("answers").getJSONObject(0);
        assertEquals(2, sent.getJSONArray("answers_id").getInt(0));
        // Once submitted, the questionnaire is no longer listed.
        assertEquals("ok []", answer(a -> LeyoSDK.getInstance().getQuestionnaireList(a)));

        // Replies the SDK cannot read are answered as failures.
        server.answerWith("/questionnaireList", "{}");
        // Unreadable replies fail with code -1 followed by the parse message.
        assertTrue(answer(a -> LeyoSDK.getInstance().getQuestionnaireList(a)).startsWith("failed -1 "));
        server.answerWith("/questionnaireSubmit", "[]");
        assertTrue(answer(a -> LeyoSDK.getInstance().submitQuestionnaire(param, a)).startsWith("failed -1 "));
    }

    @Test
    public void recordComesBack() {
        loginQuietly();
        // A new user has an empty md5 and false, hence the two spaces in "ok  false".
        assertEquals("ok  false", answer(a -> LeyoSDK.getInstance().getRecord(a)));
        LeyoSDK.getInstance().setRecord(new LeyoRecordParam.Builder().setLoginMd5("e10adc3949ba59abbe56e057f20f883e").setIsPay(true).build());
        // setRecord takes no listener, so the test waits for its request before reading the record
        // back.
        awaitRequest("/updateRecord");
        assertEquals("ok e10adc3949ba59abbe56e057f20f883e true", answer(a -> LeyoSDK.getInstance().getRecord(a)));
    }

    @Test
    public void sdkEventQueriesAnswerBehavioursAndPurchases() {
        loginQuietly();
        LeyoTracking.getInstance().flowEvent("feed_1", "source_1", "12.5");
        LeyoTracking.getInstance().sendEvent("level_up");
        LeyoTracking.getInstance().payEvent("LY123", "600", LeyoEventType.PAY_ALIPAY);
        // The three tracking calls take no listener; waiting for their requests makes sure the
        // server stored them before the query.
        awaitRequest("/messageFlow");
        awaitRequest("/eventLog");
        awaitRequest("/eventPay");

        String behaviours = query(LeyoEventType.LeyoQuerySDKEventType_Behaviors, null);
        assertTrue(behaviours, behaviours.startsWith("ok [") && behaviours.contains("feed_1")
                && behaviours.contains("level_up") && behaviours.contains("LY123"));
        // querySdkBehaviors must answer exactly as a Behaviors query does.
        assertEquals(behaviours, answer(a -> LeyoTracking.getInstance().querySdkBehaviors(a)));

        LeyoPayParam pay = new LeyoPayParam.Builder().setProducutId("gem_60").setProductName("60 gems").setProductPrice("600").build();
        // createOrder answers "ok orderId", and the prefix is cut off to get the id; pay way 2 is
        // passed as given.
        String orderId = answer(a -> LeyoGameServerPurchase.createOrder(activity, 2, pay, a)).substring(3);
        String purchases = query(LeyoEventType.LeyoQuerySDKEventType_Purchase, orderId);
        // A Purchase query by that order id must return the order with its product id.
        assertTrue(purchases, purchases.startsWith("ok [") && purchases.contains(orderId) && purchases.contains("gem_60"));
    }

    @Test
    public void unionLoginAnswersLoginSuccess() {
        ShadowLog.clear();
        // The success text is the user id and uid from the login result.
        assertEquals("ok 100001 a1b2c3d4e5f60718", answer(a -> LeyoSDK.getInstance().lyLogin("union_key", a)));
        List<LeyoServerStub.Received> requests = server.received("/lyLogin");
        assertEquals(1, requests.size());
        // The union key is sent as cid, and exactly one request is made.
        assertEquals("union_key", requests.get(0).cid);
        assertTrue(LeyoGameServerLogin.getInstance().isLogin());
        // The game's init asked for logs, so the network log shows the request's JSON and the reply's text.
        String log = ShadowLog.getLogsForTag("LeyoGameSDK").toString();
        // The log must hold both the request body as sent and the reply's userid field.
        assertTrue(log, log.contains(requests.get(0).body) && log.contains("\"userid\":\"100001\""));

        init(false);
        ShadowLog.clear();
        answer(a -> LeyoSDK.getInstance().lyLogin("union_key", a));
        // After init(false), the same login leaves no LeyoGameSDK lines, so the flag given to init
        // controls that logging.
        assertTrue(ShadowLog.getLogsForTag("LeyoGameSDK").isEmpty());

        // A reply without the token is a failure.
        server.answerWith("/lyLogin", "{}");
        // A reply without a token fails with code -1 and org.json's missing-field message.
        assertEquals("failed -1 No value for token", answer(a -> LeyoSDK.getInstance().lyLogin("union_key", a)));
    }

    @Test
    public void otherGameServerCallsAnswerFromTheServer() {
        String userId = loginQuietly();
        assertEquals("ok stub_key stub_xml_key", answer(a -> LeyoGameServerData.getInstance().getConfig(activity, a)));
        server.setParam("blocked_words", "cheat,hack");
        // "cheater" contains the blocked word cheat, so the check fails and lists only that word;
        // hack is absent.
        assertEquals("false [\"cheat\"]", answer(a -> LeyoGameServerData.getInstance().checkWord(activity, "cheater", a)));
        String time = answer(a -> LeyoGameServerData.getInstance().getTimestamp(a));
        // Server time is in seconds, so it is compared with the device clock divided by 1000,
        // allowing a minute of drift.
        assertTrue(time, Math.abs(Long.parseLong(time.substring(3)) - System.currentTimeMillis() / 1000) < 60);

        LeyoGameServerLogin.getInstance().userOnline(activity, "15");
        JSONObject online = awaitRequest("/online").json();
        assertEquals(userId, online.optString("user_id"));
        // The online length arrives as the number 15, though it was passed as the string "15".
        assertEquals(15, online.optInt("length"));
    }

    // ---- helpers ----

    /** Starts one call with an Answer as its listener and waits for the answer text. */
    private static String answer(Consumer<Answer> call) {
        Answer a = new Answer();
        call.accept(a);
        return await(a);
    }

    /** "ok data|lastUploadTime|version" or "failed msg". */
    private static String requestSave() {
        return answer(a -> SdkManager.getInstance().requestGameData(a));
    }

    private static String redeem(String code) {
        return answer(a -> SdkManager.getInstance().useRedeemCode(code, a));
    }

    /** The list text, or "failed msg". */
    private static String mailList() {
        String list = answer(a -> SdkManager.getInstance().getMailList(a));
        // Strips the "ok " prefix so callers can parse the JSON array directly; failures keep
        // their prefix.
        return list.startsWith("ok ") ? list.substring(3) : list;
    }

    private static String query(String type, String orderId) {
        // orderId may be null, as it is for the Behaviors query.
        return answer(a -> LeyoSDK.getInstance().querySDKEvent(new LeyoQuerySDKEventParam.Builder().setQueryType(type).setOrderId(orderId).build(), a));
    }

    /** The game's side of every listener used here: keeps the answer as text ("ok ..." or "failed ..."). */
    private static class Answer extends AtomicReference<String> implements IGameDataUploadListener,
            IGameDataRequestListener, IGameDataDeleteListener, IRedeemCodeSwitchListener, IUseRedeemCodeListener,
            IMailListListener, IReadMailListener, IMailRewardListener, IDeleteMailListener, LeyoRecordCallback,
            LeyoQuestionnaireListCallback, LeyoQuestionnaireSubmitCallback, LeyoQuerySDKEventCallback, LeyoLoginCallback,
            LeyoConfigCallback, LeyoCheckWordCallback, LeyoTimestampCallback, CreateOrderCallback {
        /**
         * Each overload serves a different listener interface, so one object can stand in for all
         * of them.
         */
        @Override public void onSuccess() { set("ok"); }
        @Override public void onSuccess(int id) { set("ok " + id); }
        @Override public void onSuccess(long timestamp) { set("ok " + timestamp); }
        @Override public void onSuccess(String data) { set("ok " + data); }
        /**
         * curTime is dropped; the upload check needs only the upload time.
         */
        @Override public void onSuccess(long lastTime, long curTime) { set("ok " + lastTime); }
        /**
         * Joins data, time and version with pipes so requestSave can compare all three in one
         * string; curTime is dropped.
         */
        @Override public void onSuccess(String data, long lastTime, String ver, long curTime) { set("ok " + data + "|" + lastTime + "|" + ver); }
        @Override public void onSuccess(LeyoRecordBean b) { set("ok " + b.getLoginMd5() + " " + b.isPay()); }
        @Override public void onSuccess(JSONArray list) { set("ok " + list); }
        @Override public void onSuccess(String key, String xmlKey) { set("ok " + key + " " + xmlKey); }
        @Override public void onSucceed(String orderId) { set("ok " + orderId); }
        @Override public void onLoginSuccess(LeyoLoginResult r) { set("ok " + r.getUserId() + " " + r.getUid()); }
        @Override public void onResult(int open) { set("open " + open); }
        @Override public void onResult(boolean isPass, String keywords) { set(isPass + " " + keywords); }
        @Override public void onFailed(String msg) { set("failed " + msg); }
        /**
         * Code and message are both kept, giving answers such as "failed -2 user not login".
         */
        @Override public void onFailed(String code, String msg) { set("failed " + code + " " + msg); }
        @Override public void onLoginFailed(String code, String msg) { set("failed " + code + " " + msg); }
    }
}
