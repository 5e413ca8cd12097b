/*
 * Keeps a whole server's data in memory for tests and answers each route, picked by host plus
 * path, from the request JSON alone: handle gives the payload of an encrypted route, handlePlain
 * gives a whole reply, and both give null for a route they do not know. A refusal is thrown as
 * Fail, whose status and message become the reply. Accounts come into being only through the login
 * routes, which map each uid to a user and issue a fresh token. Almost every later route looks up
 * that user by user_id or uid and fails with 401 when no login came first. A single seq counter
 * numbers new users, tourist accounts and orders, and reset restores the default settings and
 * clears every map. Every method that reads or changes this state is synchronized, so a test's
 * setup calls such as addMail, addRedeemCode and addQuestionnaire do not race the server thread
 * answering requests.
 */
package com.vellalia.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stands in for the Leyo servers' data and logic (test scope): the in-memory state of the
 * stand-in and one reply per route, computed from the request. LeyoServerStub does the transport
 * and the envelope; this class only sees the plain request JSON.
 */
final class StubState {

    /** A failure reply: {"status":status,"message":message} with HTTP 200. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One account on the stand-in. */
    private static final class User {
        String userId;
        String token;
        long createTime;
    }

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private final Random random = new Random();
    private int seq;

    final Map<String, Object> settings = new HashMap<>();
    Boolean playWindow;
    String socialPlatforms;
    String lastOrderId;

    private final Map<String, User> usersById = new HashMap<>();
    /** uid (device id, tourist account, phone, openid) -> account. */
    private final Map<String, User> usersByUid = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> pendingSms = new HashMap<>();
    /** tourist account_id -> password. */
    final Map<String, String> tourists = new HashMap<>();
    /** tourist account_id -> bound phone. */
    final Map<String, String> phones = new HashMap<>();
    private final Map<String, JSONObject> saves = new HashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> mails = new ArrayList<>();
    /** user_id -> email_id -> {read, received, deleted}. */
    private final Map<String, Map<Integer, boolean[]>> mailFlags = new HashMap<>();
    private final Map<String, String> redeemCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final List<JSONObject> questionnaires = new ArrayList<>();
    private final Set<String> submitted = new HashSet<>();
    private final Map<String, JSONObject> records = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    StubState() {
        reset();
    }

    synchronized void reset() {
        seq = 0;
        settings.clear();
        settings.put("param", "{}");
        settings.put("information", "");
        settings.put("email", "");
        settings.put("qq", "");
        settings.put("realname_type", 1);
        settings.put("is_open", 1);
        settings.put("pay_way", 0);
        settings.put("redeem_open", 1);
        settings.put("login_limit", false);
        settings.put("blocked_words", "");
        settings.put("wx_appid", "wx_stub_appid");
        settings.put("key", "stub_key");
        settings.put("xml_key", "stub_xml_key");
        playWindow = null;
        socialPlatforms = "[]";
        lastOrderId = null;
        usersById.clear();
        usersByUid.clear();
        lastSms.clear();
        pendingSms.clear();
        tourists.clear();
        phones.clear();
        saves.clear();
        orders.clear();
        mails.clear();
        mailFlags.clear();
        redeemCodes.clear();
        usedCodes.clear();
        questionnaires.clear();
        submitted.clear();
        records.clear();
        events.clear();
    }

    synchronized int addMail(String title, String content, String reward) {
        int id = mails.size() + 1;
        mails.add(put(new JSONObject(), "email_id", id, "title", title, "content", content,
                "reward", reward == null ? "" : reward, "send_time", now()));
        return id;
    }

    synchronized void addRedeemCode(String code, String reward) {
        redeemCodes.put(code, reward == null ? "" : reward);
    }

    synchronized int addQuestionnaire(String json) {
        try {
            JSONObject q = new JSONObject(json);
            if (!q.has("questionnaire_id")) {
                q.put("questionnaire_id", questionnaires.size() + 1);
            }
            questionnaires.add(q);
            return q.getInt("questionnaire_id");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reply payload of an encrypted route (JSONObject, JSONArray or JSON text), or null when no
     * such route exists.
     */
    synchronized Object handle(String host, String path, JSONObject b) throws JSONException {
        switch (host + path) {
            // ---- accounts ----
            case "data.vendor-api.example/api/v2.Oauth/login":
                return accountLogin(b);
            case "data.gameserver.example/api/v2.index/login":
            case "data.gameserver.example/api/v2.index/lyLogin":
                checkLimit();
                return loginReply(need(b.optString("uid"), "uid is empty"));
            case "data.gameserver.example/api/v2.index/online":
                user(b);
                events.add(event("online", b));
                return new JSONObject();
            case "data.sdk-api.example/api/v2.Oauth/send_code": {
                String phone = phone(b.optString("phone"));
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                lastSms.put(phone, code);
                pendingSms.put(phone, code);
                return new JSONObject();
            }
            case "api.sdk.example/api/v2.Oauth/create_account": {
                need(b.optString("device_id"), "device_id is empty");
                String account = String.valueOf(10000000 + ++seq);
                String password = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
                tourists.put(account, password);
                return put(new JSONObject(), "account_id", account, "password", password);
            }
            case "api.sdk.example/api/v2.Oauth/wx_openid": {
                String code = need(b.optString("code"), "code is empty");
                String openid = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                return put(new JSONObject(), "openid", openid);
            }
            case "api.sdk.example/api/v2.Oauth/query_phone_bind": {
                String phone = phones.get(tourist(b));
                return put(new JSONObject(), "phone", phone == null ? "" : phone, "is_bind", phone == null ? 0 : 1);
            }
            case "api.sdk.example/api/v2.Oauth/bind_phone": {
                String account = tourist(b);
                String phone = phone(b.optString("phone"));
                if (phones.containsKey(account)) {
                    throw new Fail(400, "account already bound");
                }
                freePhone(phone);
                code(phone, b.optString("verify_code"), true);
                phones.put(account, phone);
                return put(new JSONObject(), "is_bind", 1);
            }
            case "api.sdk.example/api/v2.Oauth/change_phone": {
                String account = tourist(b);
                String before = b.optString("before_phone");
                String after = phone(b.optString("after_phone"));
                if (!phones.containsKey(account)) {
                    throw new Fail(400, "account not bound");
                }
                if (!before.equals(phones.get(account))) {
                    throw new Fail(400, "old phone does not match");
                }
                freePhone(after);
                code(before, b.optString("before_code"), false);
                code(after, b.optString("after_code"), false);
                pendingSms.remove(before);
                pendingSms.remove(after);
                phones.put(account, after);
                return put(new JSONObject(), "is_change", 1);
            }
            // ---- game data ----
            case "data.gameserver.example/api/v2.index/params": {
                JSONObject p = new JSONObject();
                for (String k : new String[]{"param", "information", "email", "qq", "realname_type", "isShowDebugger"}) {
                    if (settings.get(k) != null) {
                        p.put(k, settings.get(k));
                    }
                }
                return p;
            }
            case "data.gameserver.example/api/v2.user/saveFile": {
                String userId = saveOwner(b);
                long now = now();
                saves.put(userId, put(new JSONObject(), "data", b.optString("data"), "ver", b.optString("ver"), "last_time", now));
                return put(new JSONObject(), "last_time", now, "cur_time", now);
            }
            case "data.gameserver.example/api/v2.user/getFile": {
                JSONObject save = saves.get(saveOwner(b));
                return put(new JSONObject(), "data", save == null ? "" : save.getString("data"),
                        "ver", save == null ? "" : save.getString("ver"),
                        "last_time", save == null ? 0 : save.getLong("last_time"), "cur_time", now());
            }
            case "data.gameserver.example/api/v2.user/logout":
                saves.remove(saveOwner(b));
                return new JSONObject();
            case "data.gameserver.example/api/v2.User/checkwork": {
                user(b);
                String name = b.optString("name");
                JSONArray hits = new JSONArray();
                for (String w : String.valueOf(settings.get("blocked_words")).split(",")) {
                    if (!w.trim().isEmpty() && name.contains(w.trim())) {
                        hits.put(w.trim());
                    }
                }
                return put(new JSONObject(), "is_pass", hits.length() == 0 ? 1 : 0, "keyword_list", hits);
            }
            case "data.gameserver.example/api/v2.Game/updateRecord":
                records.put(user(b).userId, put(new JSONObject(), "login_md5", b.optString("login_md5"), "is_pay", b.optInt("is_pay")));
                return new JSONObject();
            case "data.gameserver.example/api/v2.Game/getRecord": {
                JSONObject r = records.get(user(b).userId);
                return r == null ? "null" : r;
            }
            case "data.gameserver.example/api/v2.Game/getTimestamp":
                return put(new JSONObject(), "cur_time", now());
            case "data.gameserver.example/api/v2.Game/getSocialList":
                user(b);
                return new JSONArray(socialPlatforms);
            case "data.sdk-host.example/api/v2.Game/questionnaireList": {
                User u = user(b);
                JSONArray list = new JSONArray();
                for (JSONObject q : questionnaires) {
                    if (!submitted.contains(u.userId + "#" + q.getInt("questionnaire_id"))) {
                        list.put(q);
                    }
                }
                return list;
            }
            case "data.sdk-host.example/api/v2.Game/questionnaireSubmit": {
                User u = user(b);
                int id = b.optInt("questionnaire_id");
                boolean known = false;
                for (JSONObject q : questionnaires) {
                    known |= q.getInt("questionnaire_id") == id;
                }
                JSONArray answers = b.optJSONArray("answers");
                boolean ok = known && answers != null && answers.length() > 0 && submitted.add(u.userId + "#" + id);
                return put(new JSONObject(), "success", ok);
            }
            // ---- mail and redeem codes ----
            case "data.gameserver.example/api/v2.User/emailList": {
                User u = user(b);
                JSONArray list = new JSONArray();
                for (JSONObject m : mails) {
                    boolean[] f = flags(u, m.getInt("email_id"));
                    if (!f[2]) {
                        list.put(put(new JSONObject(m.toString()), "is_read", f[0] ? 1 : 0, "is_receive", f[1] ? 1 : 0));
                    }
                }
                return list.toString();
            }
            case "data.gameserver.example/api/v2.User/readEmail":
                mail(b)[0] = true;
                return new JSONObject();
            case "data.gameserver.example/api/v2.User/receiveEmail": {
                boolean[] f = mail(b);
                if (f[1]) {
                    throw new Fail(400, "reward already received");
                }
                f[0] = true;
                f[1] = true;
                return new JSONObject();
            }
            case "data.gameserver.example/api/v2.User/deleteEmail":
                mail(b)[2] = true;
                return new JSONObject();
            case "data.gameserver.example/api/v2.Game/redeemSwitch":
                return put(new JSONObject(), "open", settings.get("redeem_open"));
            case "data.gameserver.example/api/v2.Game/useRedeemCode": {
                User u = user(b);
                String code = b.optString("code");
                if (Integer.valueOf(0).equals(settings.get("redeem_open"))) {
                    throw new Fail(403, "redeem codes are closed");
                }
                if (!redeemCodes.containsKey(code)) {
                    throw new Fail(404, "invalid redeem code");
                }
                if (!usedCodes.add(u.userId + "\n" + code)) {
                    throw new Fail(400, "redeem code already used");
                }
                return put(new JSONObject(), "code", code, "reward", redeemCodes.get(code)).toString();
            }
            // ---- tracking ----
            case "data.analytics.example/api/v2.index/bxLog":
            case "data.analytics.example/api/v2.index/messageFlow":
            case "data.analytics.example/api/v2.index/eventLog":
            case "data.analytics.example/api/v2.index/eventPay":
                user(b);
                events.add(event(path.substring(path.lastIndexOf('/') + 1), b));
                return new JSONObject();
            case "data.analytics.example/api/v2.User/querySdkBehaviors": {
                User u = user(b);
                JSONArray list = new JSONArray();
                for (JSONObject e : events) {
                    if (u.userId.equals(e.optString("user_id"))) {
                        list.put(e);
                    }
                }
                return list;
            }
            case "data.analytics.example/api/v2.Payment/querySdkPurchase": {
                User u = byUid(b);
                String orderId = b.optString("order_id");
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (u.userId.equals(o.getString("user_id")) && (orderId.isEmpty() || orderId.equals(o.getString("order_id")))) {
                        list.put(orderView(o));
                    }
                }
                return list;
            }
            // ---- payment ----
            case "data.game-server.example/api/v2.payment/getPayWay":
                return put(new JSONObject(), "pay_way", settings.get("pay_way"));
            case "data.game-server.example/api/v2.payment/createOrder": {
                User u = byUid(b);
                int amount = b.optInt("amount");
                int payType = b.optInt("pay_type");
                need(b.optString("product_id"), "product_id is empty");
                if (amount <= 0) {
                    throw new Fail(400, "invalid amount");
                }
                if (payType != 2 && payType != 7) {
                    throw new Fail(400, "unsupported pay_type");
                }
                String id = "LY" + System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", ++seq);
                orders.put(id, put(new JSONObject(), "order_id", id, "user_id", u.userId, "uid", b.optString("uid"),
                        "product_id", b.optString("product_id"), "amount", amount, "amount_code", b.optString("amount_code"),
                        "pay_type", payType, "package", b.optString("package"), "status", 2, "consumed", 0, "create_time", now()));
                lastOrderId = id;
                return put(new JSONObject(), "order_id", id);
            }
            case "data.game-server.example/api/v2.payment/unifiedOrder": {
                JSONObject o = order(b);
                if (o.getInt("status") != 2) {
                    return put(new JSONObject(), "code", "FAIL", "msg", "order is closed");
                }
                String id = o.getString("order_id");
                Object payInfo;
                if (o.getInt("pay_type") == 2) {
                    payInfo = "app_id=stub&out_trade_no=" + id + "&total_amount=" + o.getInt("amount") / 100.0 + "&subject=" + o.getString("product_id");
                } else {
                    payInfo = put(new JSONObject(), "appid", settings.get("wx_appid"), "partnerid", "stub_partner",
                            "prepayid", "wx" + id, "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                            "timestamp", String.valueOf(now()), "sign", "stub_sign");
                }
                return put(new JSONObject(), "code", "SUCCESS", "pay_type", o.getInt("pay_type"), "payInfo", payInfo);
            }
            case "data.game-server.example/api/v2.payment/checkOrder": {
                JSONObject o = order(b);
                int st = o.getInt("status");
                String msg = st == 1 ? "paid" : st == 2 ? "not paid yet" : st == 5 ? "cancelled" : "payment failed";
                return put(new JSONObject(), "status", st, "order_id", o.getString("order_id"), "msg", msg);
            }
            case "data.game-server.example/api/v2.payment/cost": {
                User u = byUid(b);
                JSONObject o = order(b);
                if (!u.userId.equals(o.getString("user_id"))) {
                    throw new Fail(404, "order not found");
                }
                if (o.getInt("status") != 1) {
                    throw new Fail(400, "order not paid");
                }
                if (o.getInt("consumed") == 1) {
                    throw new Fail(400, "order already consumed");
                }
                o.put("consumed", 1);
                return new JSONObject();
            }
            case "data.game-server.example/api/v2.payment/queryOrder":
            case "data.game-server.example/api/v2.User/order_history": {
                User u = byUid(b);
                boolean history = path.endsWith("order_history");
                JSONArray list = new JSONArray();
                for (JSONObject o : orders.values()) {
                    if (u.userId.equals(o.getString("user_id"))
                            && (history || (o.getInt("status") == 1 && o.getInt("consumed") == 0))) {
                        list.put(orderView(o));
                    }
                }
                return list;
            }
            // ---- anti-addiction ----
            case "data.3yoqu.com/api/v2.index/jiari": {
                if (playWindow != null) {
                    return put(new JSONObject(), "type", 0, "week_name", playWindow ? "周六" : "周三", "is_twenty", playWindow ? 1 : 0);
                }
                ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
                return put(new JSONObject(), "type", 0, "week_name", WEEK[t.getDayOfWeek().getValue() - 1],
                        "is_twenty", t.getHour() == 20 ? 1 : 0);
            }
            default:
                return null;
        }
    }

    /** Whole reply of a plain (unencrypted) route, or null when no such route exists. */
    synchronized JSONObject handlePlain(String host, String path, JSONObject b, String appId) throws JSONException {
        switch (host + path) {
            case "data.gameserver.example/api/v2.index/config":
                if (appId == null || appId.isEmpty()) {
                    return put(new JSONObject(), "status", 401, "message", "app id missing");
                }
                return put(new JSONObject(), "status", 200, "message", "ok",
                        "data", put(new JSONObject(), "key", settings.get("key"), "xml_key", settings.get("xml_key")));
            case "au.3yoqu.com/Home/GameAuth/check": {
                boolean pass = !b.optString("name").trim().isEmpty() && validId(b.optString("idcard"));
                return put(new JSONObject(), "errcode", 0,
                        "data", put(new JSONObject(), "result", put(new JSONObject(), "status", pass ? 0 : 1)));
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    private JSONObject accountLogin(JSONObject b) throws JSONException {
        checkLimit();
        String uid = need(b.optString("uid"), "uid is empty");
        String alias = null;
        switch (b.optInt("login_type")) {
            case 1:
                if (!b.optString("password").equals(tourists.get(uid))) {
                    throw new Fail(401, "wrong account or password");
                }
                break;
            case 2:
                phone(uid);
                for (Map.Entry<String, String> e : phones.entrySet()) {
                    if (uid.equals(e.getValue())) {
                        alias = e.getKey();
                    }
                }
                if (b.optInt("need_verify_code") == 1) {
                    code(uid, b.optString("verify_code"), true);
                } else if (!usersByUid.containsKey(uid) && alias == null) {
                    throw new Fail(402, "verification code required");
                }
                break;
            case 3:
            case 4:
                break;
            default:
                throw new Fail(400, "unknown login_type");
        }
        // A phone bound to a tourist account logs into that account.
        if (alias != null && usersByUid.containsKey(alias)) {
            usersByUid.put(uid, usersByUid.get(alias));
        }
        JSONObject reply = loginReply(uid);
        if (alias != null && !usersByUid.containsKey(alias)) {
            usersByUid.put(alias, usersByUid.get(uid));
        }
        return reply;
    }

    private JSONObject loginReply(String uid) throws JSONException {
        User u = usersByUid.get(uid);
        boolean fresh = u == null;
        if (fresh) {
            u = new User();
            u.userId = String.valueOf(100000 + ++seq);
            u.createTime = now();
            usersById.put(u.userId, u);
            usersByUid.put(uid, u);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return put(new JSONObject(), "token", u.token, "userid", u.userId, "cur_time", now(),
                "is_open", settings.get("is_open"), "status", 0, "create_date", f.format(new Date(u.createTime * 1000)),
                "create_time", u.createTime, "isRegisterUser", fresh ? 1 : 0);
    }

    private void checkLimit() {
        if (Boolean.TRUE.equals(settings.get("login_limit"))) {
            throw new Fail(7000, "play time limit reached");
        }
    }

    /** The account named by user_id. */
    private User user(JSONObject b) {
        User u = usersById.get(b.optString("user_id"));
        if (u == null) {
            throw new Fail(401, "user not login");
        }
        return u;
    }

    /** The account that logged in with uid. */
    private User byUid(JSONObject b) {
        User u = usersByUid.get(b.optString("uid"));
        if (u == null) {
            throw new Fail(401, "unknown user");
        }
        return u;
    }

    /** Saves are kept per user_id as sent (a game may pass its own), for a logged-in uid. */
    private String saveOwner(JSONObject b) {
        byUid(b);
        return need(b.optString("user_id"), "user_id is empty");
    }

    private String tourist(JSONObject b) {
        String account = b.optString("uid");
        if (!tourists.containsKey(account)) {
            throw new Fail(404, "account not found");
        }
        return account;
    }

    private String phone(String phone) {
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(400, "invalid phone number");
        }
        return phone;
    }

    private void freePhone(String phone) {
        if (phones.containsValue(phone)) {
            throw new Fail(400, "phone already bound");
        }
    }

    private void code(String phone, String code, boolean consume) {
        if (code.isEmpty() || !code.equals(pendingSms.get(phone))) {
            throw new Fail(402, "wrong verification code");
        }
        if (consume) {
            pendingSms.remove(phone);
        }
    }

    private JSONObject order(JSONObject b) {
        JSONObject o = orders.get(b.optString("order_id"));
        if (o == null) {
            throw new Fail(404, "order not found");
        }
        return o;
    }

    private JSONObject orderView(JSONObject o) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"order_id", "product_id", "amount", "pay_type", "status", "consumed", "create_time"}) {
            v.put(k, o.get(k));
        }
        return v;
    }

    private boolean[] mail(JSONObject b) throws JSONException {
        User u = user(b);
        int id = b.optInt("email_id", -1);
        if (id < 1 || id > mails.size() || flags(u, id)[2]) {
            throw new Fail(404, "mail not found");
        }
        return flags(u, id);
    }

    private boolean[] flags(User u, int id) {
        Map<Integer, boolean[]> m = mailFlags.get(u.userId);
        if (m == null) {
            m = new HashMap<>();
            mailFlags.put(u.userId, m);
        }
        boolean[] f = m.get(id);
        if (f == null) {
            f = new boolean[3];
            m.put(id, f);
        }
        return f;
    }

    private JSONObject event(String name, JSONObject b) throws JSONException {
        JSONObject e = new JSONObject(b.toString());
        e.put("event", name);
        e.put("time", now());
        return e;
    }

    /** ID number: 18 chars, a real birth date, GB 11643 check digit. */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            f.setLenient(false);
            Date birth = f.parse(id.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static String need(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new Fail(400, message);
        }
        return value;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? null : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
