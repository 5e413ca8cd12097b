/*
 * A shared helper for asynchronous POSTs. One lazily created OkHttpClient with 15-second connect,
 * read and write timeouts serves both form and JSON posts, and both build a Request and pass it to
 * enqueue. enqueue maps OkHttp's answer onto the two-method Callback: network errors and non-2xx
 * replies go to onReqFailed, and 2xx bodies go to onReqSuccess.
 */
package com.lordario.sdk.framework.utils.network;

import android.content.Context;

import com.lordario.sdk.framework.utils.LogUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous POSTs for the framework over one OkHttpClient. Callbacks arrive on OkHttp's worker
 * thread; callers switch to the UI thread themselves.
 */
public class HttpRequestUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile HttpRequestUtils instance;
    /**
     * One client serves every request, so OkHttp can pool connections and threads across them.
     */
    private final OkHttpClient okHttpClient;

    private HttpRequestUtils() {
        okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The context is not kept: callbacks are not posted to any looper.
     */
    public static HttpRequestUtils getInstance(Context context) {
        // The Context argument is ignored entirely. Any value, including null, returns the same
        // instance.
        if (instance == null) {
            synchronized (HttpRequestUtils.class) {
                if (instance == null) {
                    instance = new HttpRequestUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Result of one request. onReqSuccess gets the raw body of a 2xx reply; anything else, including
     * a network error, goes to onReqFailed.
     */
    public interface Callback {
        void onReqSuccess(String data);

        void onReqFailed(String error);
    }

    /**
     * POST params as an application/x-www-form-urlencoded form.
     */
    public void postAsync(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries are added in the map's iteration order, which is unspecified for a
                // HashMap.
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, callback);
    }

    /**
     * POST json as given, with a UTF-8 JSON content type and the given headers.
     */
    public void postWithJson(String url, String json, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader keeps earlier values for the same name instead of replacing them.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        enqueue(builder.build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        LogUtils.log("http post: " + request.url());
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" before it
                // reaches the callback.
                callback.onReqFailed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, so the connection is
                // released even when the callback throws.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // string() reads the whole body into memory as one String.
                        callback.onReqSuccess(r.body().string());
                    } else {
                        // The failure text is Response.toString, which holds protocol, code,
                        // message and URL but not the body.
                        callback.onReqFailed(r.toString());
                    }
                }
            }
        });
    }
}
