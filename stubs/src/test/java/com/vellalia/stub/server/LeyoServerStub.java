/*
 * Sets up, once per class loader, a TLS server with a fresh certificate for HOSTS and a CONNECT
 * tunnel in front of it, then answers each request from StubState. A request's host and path
 * decide between plain handling and the encrypted route, where the key and IV from the request's
 * own headers both open the body and seal the reply; answerWith can replace one computed payload.
 * Every request is logged in received for tests to read after a step; the public accessors lock
 * state, and the log is locked on its list.
 */
package com.vellalia.stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.tls.HeldCertificate;

/**
 * Stands in for the Leyo servers (test scope): every https host the SDK posts to, served by one
 * in-process HttpsServer on 127.0.0.1 behind a small CONNECT tunnel. {@link #start()} points the
 * JVM at it through https.proxyHost/https.proxyPort and a trust store holding its certificate, so
 * the product code runs unchanged. Encrypted routes follow LeyoHttpParams: headers X-LEYO-KEY and
 * X-LEYO-IV, body {"data":"Base64(AES/CBC/PKCS5Padding(json))"}, reply
 * {"status":200,"message":"ok","data":"Base64(AES(payload))"} or {"status":other,"message":...}.
 * The state lives in memory (see StubState) and replies are computed from each request.
 */
public final class LeyoServerStub {

    /** Every https host the code calls. */
    static final String[] HOSTS = {"data.vendor-api.example", "data.sdk-api.example", "api.sdk.example",
            "data.gameserver.example", "data.game-server.example", "data.analytics.example",
            "data.sdk-host.example", "au.3yoqu.com", "data.3yoqu.com"};
    /** Routes that take and answer plain JSON or form fields. */
    private static final List<String> PLAIN = Arrays.asList("data.gameserver.example/api/v2.index/config",
            "au.3yoqu.com/Home/GameAuth/check");
    private static final String PASSWORD = "leyostub";

    private static LeyoServerStub instance;

    private final StubState state = new StubState();
    private final List<Received> received = new ArrayList<>();
    /** Payloads set by answerWith, by path end. */
    private final Map<String, String> payloads = new ConcurrentHashMap<>();
    private InetAddress loopback;
    private HttpsServer server;
    private ServerSocket tunnel;
    private File trustStore;

    /** One request the stand-in received; body is the decrypted JSON text (form fields as JSON). */
    public static final class Received {
        public final String host;
        public final String path;
        public final String event;
        /** The X-LEYO-CID header: the id login stored with LeyoCore.setCid. */
        public final String cid;
        public final String body;

        Received(String host, String path, String event, String cid, String body) {
            this.host = host;
            this.path = path;
            this.event = event;
            this.cid = cid;
            this.body = body;
        }

        /** The body as a JSON object (empty when it is not one). */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        @Override
        public String toString() {
            return host + path + " [" + event + "] " + body;
        }
    }

    private LeyoServerStub() {
    }

    /** Starts the stand-in once per class loader and (again) points the JVM's https settings at it. */
    public static synchronized LeyoServerStub start() {
        if (instance == null) {
            LeyoServerStub stub = new LeyoServerStub();
            try {
                stub.open();
            } catch (Exception e) {
                throw new IllegalStateException("Leyo server stand-in failed to start", e);
            }
            instance = stub;
        }
        // These properties are set on every call, not only the first, so a later start restores
        // them if something changed them.
        System.setProperty("javax.net.ssl.trustStore", instance.trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
        return instance;
    }

    private void open() throws Exception {
        HeldCertificate.Builder builder = new HeldCertificate.Builder().commonName("Leyo server stand-in");
        for (String host : HOSTS) {
            builder.addSubjectAlternativeName(host);
        }
        HeldCertificate cert = builder.build();
        char[] password = PASSWORD.toCharArray();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loading with null makes an empty key store, which must happen before entries are set.
        keys.load(null, null);
        keys.setKeyEntry("leyo", cert.keyPair().getPrivate(), password, new Certificate[]{cert.certificate()});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // The first provider's TLS: under Robolectric that is Conscrypt, and SunJSSE's engine would
        // fail there (its EC group table does not load with Conscrypt in front).
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("leyo", cert.certificate());
        trustStore = File.createTempFile("leyo-stub-trust", ".p12");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, password);
        }

        loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port; connect reads it back from server.getAddress().
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "leyo-stub-http")));
        server.start();

        tunnel = new ServerSocket(0, 50, loopback);
        daemon(this::acceptLoop, "leyo-stub-tunnel").start();
    }

    // ---- public API for tests and the example ----

    /** Clears all state back to the defaults and forgets the received requests. */
    public void reset() {
        state.reset();
        payloads.clear();
        synchronized (received) {
            received.clear();
        }
    }

    /**
     * The next request whose path ends with pathEnd gets this payload text, sealed as usual in a status
     * 200 reply, instead of the one the server would compute (for a reply the SDK cannot read).
     */
    public void answerWith(String pathEnd, String payload) {
        payloads.put(pathEnd, payload);
    }

    /** Port of the CONNECT tunnel (the value of https.proxyPort). */
    public int proxyPort() {
        return tunnel.getLocalPort();
    }

    /** The SMS code last sent to phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSms.get(phone);
        }
    }

    /** Binds phone to a tourist account, as a passed bind_phone would. */
    public void bindPhone(String accountId, String phone) {
        synchronized (state) {
            state.phones.put(accountId, phone);
        }
    }

    /** The phone bound to a tourist account, or null. */
    public String boundPhone(String accountId) {
        synchronized (state) {
            return state.phones.get(accountId);
        }
    }

    /** Id of the order createOrder made last, or null. */
    public String lastOrderId() {
        synchronized (state) {
            return state.lastOrderId;
        }
    }

    /** Marks an order paid: checkOrder answers 1 and queryOrder lists it until it is consumed. */
    public void markOrderPaid(String orderId) {
        setOrderStatus(orderId, 1);
    }

    /** Sets the state checkOrder answers: 1 paid, 2 not paid yet (new orders), 5 cancelled, other failed. */
    public void setOrderStatus(String orderId, int status) {
        synchronized (state) {
            JSONObject order = state.orders.get(orderId);
            if (order == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            StubState.put(order, "status", status);
        }
    }

    /** A copy of one order (order_id, user_id, uid, product_id, amount, pay_type, status, consumed...), or null. */
    public JSONObject order(String orderId) {
        synchronized (state) {
            return StubState.copy(state.orders.get(orderId));
        }
    }

    /** Copies of all orders, oldest first. */
    public List<JSONObject> orders() {
        synchronized (state) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : state.orders.values()) {
                list.add(StubState.copy(order));
            }
            return list;
        }
    }

    /** Adds a mail every user sees; returns its email_id. reward may be "" (nothing to receive). */
    public int addMail(String title, String content, String reward) {
        return state.addMail(title, content, reward);
    }

    /** Adds a redeem code; each user may use it once and gets {"code":code,"reward":reward}. */
    public void addRedeemCode(String code, String reward) {
        state.addRedeemCode(code, reward);
    }

    /** The getSocialList payload: a JSON array of {social_media, copywriting_config, blocked_version, key, secret}. */
    public void setSocialPlatforms(String jsonArray) {
        try {
            new org.json.JSONArray(jsonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (state) {
            state.socialPlatforms = jsonArray;
        }
    }

    /** Adds a questionnaire (a JSON object; questionnaire_id is assigned when absent); returns its id. */
    public int addQuestionnaire(String json) {
        return state.addQuestionnaire(json);
    }

    /** true/false: the anti-addiction play window is open/closed; null: computed from the clock. */
    public void setPlayWindow(Boolean open) {
        synchronized (state) {
            state.playWindow = open;
        }
    }

    /** Sets one server setting (see server-stub-api.md for the keys); null removes it. */
    public void setParam(String key, Object value) {
        synchronized (state) {
            state.settings.put(key, value);
        }
    }

    /** All requests received since the last reset, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests whose path ends with pathEnd (e.g. "/eventLog"). */
    public List<Received> received(String pathEnd) {
        List<Received> list = new ArrayList<>();
        for (Received r : received()) {
            if (r.path.endsWith(pathEnd)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            Headers h = exchange.getRequestHeaders();
            String host = String.valueOf(h.getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            String raw = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String event = h.getFirst("X-LEYO-EVENT");
            String cid = h.getFirst("X-LEYO-CID");
            if (PLAIN.contains(host + path)) {
                JSONObject body = plainBody(raw, h.getFirst("Content-Type"));
                try {
                    reply = state.handlePlain(host, path, body, h.getFirst("X-LEYO-APP-ID")).toString();
                } finally {
                    // Recorded once handled, so a test that sees the request also sees its effect.
                    record(host, path, event, cid, body.toString());
                }
            } else {
                String key = h.getFirst("X-LEYO-KEY");
                String iv = h.getFirst("X-LEYO-IV");
                String plain;
                try {
                    plain = aes(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(new JSONObject(raw).getString("data")));
                } catch (Exception e) {
                    record(host, path, event, cid, raw);
                    throw new StubState.Fail(400, "bad request: " + e);
                }
                Object payload = null;
                // Every queued payload whose path end matches is removed, so each one answers only
                // one request; when several match, the last one met wins.
                for (String pathEnd : payloads.keySet()) {
                    if (path.endsWith(pathEnd)) {
                        payload = payloads.remove(pathEnd);
                    }
                }
                try {
                    // An empty decrypted body is taken as {}.
                    payload = payload != null ? payload : state.handle(host, path, plain.trim().isEmpty() ? new JSONObject() : new JSONObject(plain));
                } catch (StubState.Fail e) {
                    throw e;
                } catch (Exception e) {
                    throw new StubState.Fail(500, e.toString());
                } finally {
                    record(host, path, event, cid, plain);
                }
                if (payload == null) {
                    code = 404;
                    reply = "";
                } else {
                    String data = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, payload.toString()));
                    reply = StubState.put(new JSONObject(), "status", 200, "message", "ok", "data", data).toString();
                }
            }
        } catch (StubState.Fail e) {
            reply = StubState.put(new JSONObject(), "status", e.status, "message", e.getMessage()).toString();
        } catch (Exception e) {
            reply = StubState.put(new JSONObject(), "status", 500, "message", String.valueOf(e)).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // For HttpExchange, -1 means no body (the 404 case), while 0 would start a chunked reply.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void record(String host, String path, String event, String cid, String body) {
        synchronized (received) {
            received.add(new Received(host, path, event, cid, body));
        }
    }

    /** Form fields or a JSON object, as a JSON object. */
    private static JSONObject plainBody(String raw, String contentType) throws Exception {
        JSONObject body = new JSONObject();
        if (contentType != null && contentType.contains("x-www-form-urlencoded")) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    body.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else if (raw.trim().startsWith("{")) {
            body = new JSONObject(raw);
        }
        return body;
    }

    private static String aes(int mode, String key, String iv, byte[] input) throws Exception {
        byte[] out = cipher(mode, key, iv).doFinal(input);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, String key, String iv, String input) throws Exception {
        return cipher(mode, key, iv).doFinal(input.getBytes(StandardCharsets.UTF_8));
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the header text, so a 16-byte key gives AES-128; a
        // missing header makes this throw, which handle turns into a 400.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    // ---- CONNECT tunnel ----

    private void acceptLoop() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> connect(client), "leyo-stub-connect").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads "CONNECT host:port ..." up to the blank line, then joins the client to the HttpsServer. */
    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder();
            int c;
            // The head is read one byte at a time, up to 8192 chars, so no TLS bytes after the
            // blank line are taken from the stream before piping.
            while (head.length() < 8192 && (c = in.read()) >= 0) {
                head.append((char) c);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                    break;
                }
            }
            String[] line = head.toString().split("\r\n", 2)[0].split(" ");
            String host = line.length > 1 ? line[1].replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT) : "";
            // Anything but CONNECT to a listed host gets 502, and the socket is closed.
            if (!"CONNECT".equals(line[0]) || !Arrays.asList(HOSTS).contains(host)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            Socket upstream = new Socket(loopback, server.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            AtomicInteger done = new AtomicInteger();
            pipe(in, upstream, client, upstream, done);
            pipe(upstream.getInputStream(), client, client, upstream, done);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies in to target's output; closes both sockets when both directions are done. */
    private static void pipe(InputStream in, Socket target, Socket a, Socket b, AtomicInteger done) {
        daemon(() -> {
            try {
                in.transferTo(target.getOutputStream());
                // shutdownOutput passes the end of one direction on as a half-close, so the other
                // direction can still finish.
                target.shutdownOutput();
            } catch (IOException e) {
                // A failed direction counts twice, so both sockets are closed at once.
                done.incrementAndGet();
            }
            if (done.incrementAndGet() >= 2) {
                try {
                    a.close();
                    b.close();
                } catch (IOException ignored) {
                }
            }
        }, "leyo-stub-pipe").start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
