/*
 * Sends asynchronous GET, form POST, JSON POST and raw-byte POST requests through one shared
 * OkHttpClient and delivers each outcome to a ReqCallBack on the main thread. Every request method
 * builds a Request, enqueues it and handles the reply the same way. A 2xx status reads the body as
 * a String and hands it to successCallBack. Any other status closes the response and hands its
 * toString() to failedCallBack, and a network IOException hands its message to failedCallBack.
 * Both helpers post onto a Handler bound to the main looper, so callbacks may touch UI.
 */
package com.vellalia.sdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class NetManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NetManager mInstance = null;
    /**
     * One client is shared by every request, with 15-second connect, read and write timeouts.
     */
    private final OkHttpClient mOkHttpClient;
    private final Handler okHttpHandler;

    private NetManager(Context context) {
        //设置超时时间
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // The Context is used only here, to bind the handler to the main looper that runs every
        // ReqCallBack method.
        okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only the first call creates the instance, from that Context's application context; Context
     * arguments on later calls are ignored.
     */
    public static NetManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetManager.class) {
                if (mInstance == null) {
                    mInstance = new NetManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 自定义回调接口
     */
    public interface ReqCallBack<T> {
        /**
         * Receives the full response body text of a 2xx reply.
         */
        void onReqSuccess(T data);

        /**
         * Receives either an IOException message or Response.toString(), which holds protocol,
         * code, message and URL.
         */
        void onReqFailed(String errorMsg);
    }

    /**
     * Parameter keys and values are appended to the URL as given, with no URL encoding.
     */
    public <T> Call doGet(String url, HashMap<String, String> params, final ReqCallBack<T> callBack) {
        if (params != null) {
            StringBuffer sb = new StringBuffer(url);
            // With an empty map only '?' is appended, and deleteCharAt removes it again, so the
            // URL is unchanged; {a=1, b=2} gives url?a=1&b=2 in HashMap iteration order.
            sb.append('?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failedCallBack(e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so no separate close is needed
                    // on this path.
                    String result = response.body().string();
                    successCallBack(result, callBack);
                } else {
                    // The body is released before reporting; toString() uses only status-line
                    // fields, so it still works after close.
                    response.close();
                    failedCallBack(response.toString(), callBack);
                }
            }
        });
        // The returned Call lets the caller cancel; OkHttp reports a cancelled enqueued call
        // through onFailure, which ends in onReqFailed.
        return call;
    }

    /**
     * get请求,传递params参数
     *
     * @param url
     * @param params
     * @param callBack
     */
    public <T> Call doGet(String url, HashMap<String, String> params, HashMap<String, String> headers, final ReqCallBack<T> callBack) {
        // Query building matches the two-argument doGet, including the empty-map case.
        if (params != null) {
            StringBuffer sb = new StringBuffer(url);
            sb.append('?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            // headers() replaces the builder's whole header set, so this must happen before any
            // other header is added.
            requestBuilder.headers(addHeaders(headers));
        }
        Request request = requestBuilder.url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failedCallBack(e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    successCallBack(result, callBack);
                } else {
                    response.close();
                    failedCallBack(response.toString(), callBack);
                }
            }
        });
        return call;
    }

    /**
     * params must not be null, because it is iterated without a check; FormBody form-encodes each
     * key and value.
     */
    public <T> Call doPostWithForm(String url, Map<String, String> params, HashMap<String, String> headers, final ReqCallBack<T> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            builder.add(key, value);
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(addHeaders(headers));
        }
        Request request = requestBuilder.url(url).post(builder.build()).build();
        printHeadsAndBody(url, request);

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failedCallBack(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    successCallBack(result, callback);
                } else {
                    response.close();
                    failedCallBack(response.toString(), callback);
                }
            }
        });
        return call;
    }

    /**
     * post请求，参数为json串
     *
     * @param url
     * @param json
     * @param headers
     * @param callback
     * @param <T>
     * @return
     */
    public <T> Call doPostWithJson(String url, String json, HashMap<String, String> headers, final ReqCallBack<T> callback) {
        // The JSON string is encoded as UTF-8 to match the declared content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(addHeaders(headers));
        }
        Request request = requestBuilder.url(url).post(body).build();
        printHeadsAndBody(url, request);

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                failedCallBack(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    successCallBack(result, callback);
                } else {
                    response.close();
                    failedCallBack(response.toString(), callback);
                }
            }
        });
        return call;
    }

    /**
     * No Call is returned here, so the caller cannot cancel this request. data is turned into
     * bytes with the platform default charset, and ProtocolHeaderBuilder joins it with header.
     */
    public <T> void sendRequest(String url, byte[] header, String data, final ReqCallBack<T> callback) {
        byte[] sendData = ProtocolHeaderBuilder.combineHeaderAndData(header, data.getBytes());
        // A byte array is sent exactly as given; the charset in the media type only labels the
        // body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sendData);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The reply is handled the same way as in the other request methods.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    successCallBack(result, callback);
                } else {
                    response.close();
                    failedCallBack(response.toString(), callback);
                }
            }
        });
    }

    /**
     * Builds a Headers set from the map; a null or empty value becomes an empty header value.
     */
    private Headers addHeaders(HashMap<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        Iterator<String> iterator = headers.keySet().iterator();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = headers.get(key);
                String header = "";
                if (!TextUtils.isEmpty(value)) {
                    header = URLEncoder.encode(value, "utf-8");
                }
                // URL-encoding and then decoding with the same charset gives back the original
                // value, so each header is added with its value unchanged.
                builder.add(key, URLDecoder.decode(header, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Reached only if the charset name is unsupported; that entry is then left out and
                // the loop goes on.
                e.printStackTrace();
            }
        }
        return builder.build();
    }

    private void printHeadsAndBody(String url, Request request) {
        Headers headers = request.headers();
        int len = headers.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append("[")
                    .append(headers.name(i))
                    .append(" , ")
                    .append(headers.value(i))
                    .append("]")
                    .append("\n");
        }
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void successCallBack(final String result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the reply is then dropped on the main thread.
                if (callBack != null) {
                    callBack.onReqSuccess((T) result);
                }
            }
        });
    }

    /**
     * Same main-thread delivery as successCallBack, passing the error text unchanged.
     */
    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }
}
