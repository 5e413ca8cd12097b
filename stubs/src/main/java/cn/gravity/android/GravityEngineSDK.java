// Stand-in for the GravityEngine SDK: initialize succeeds (heard on the main looper); every call is kept
// in memory (getCalls) and logged; nothing is sent.
package cn.gravity.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics. Each call is kept as one line, "name args", e.g. "track level_up {"level":3}".
 */
public class GravityEngineSDK {
    private static final String TAG = "GravityEngineStandIn";
    private static final List<String> CALLS = new ArrayList<>();

    private GravityEngineSDK() {
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        record("setupAndStart " + config);
        return new GravityEngineSDK();
    }

    /**
     * Registers the user; the callback hears onSuccess with the given token and channel.
     */
    public void initialize(String accessToken, String clientId, String name, String channel,
                           final InitializeCallback callback, boolean debug) {
        record("initialize " + accessToken + " " + clientId + " " + name + " " + channel);
        final JSONObject response = new JSONObject();
        try {
            response.put("access_token", accessToken);
            response.put("channel", channel);
        } catch (JSONException e) {
            // put with a String name never throws
        }
        // The real SDK can fail to register the user; here onFailed is never called, debug is
        // ignored, and the callback always hears onSuccess on the main thread with an empty ext.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(response, new JSONObject());
                }
            }
        });
    }

    public void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    public void track(String eventName) {
        record("track " + eventName);
    }

    public void timeEvent(String eventName) {
        record("timeEvent " + eventName);
    }

    public void setSuperProperties(JSONObject properties) {
        record("setSuperProperties " + properties);
    }

    public void user_set(JSONObject properties) {
        record("user_set " + properties);
    }

    public void user_append(JSONObject properties) {
        record("user_append " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce " + properties);
    }

    public void trackRegisterEvent() {
        record("trackRegisterEvent");
    }

    public void trackPayEvent(int amount, String currency, String orderId, String reason, String method) {
        record("trackPayEvent " + amount + " " + currency + " " + orderId + " " + reason + " " + method);
    }

    public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
                                 String adnType, float ecpm) {
        record("trackAdShowEvent " + adUnionType + " " + adPlacementId + " " + adSourceId + " " + adType + " "
                + adnType + " " + ecpm);
    }

    /**
     * @return a copy of the calls so far, oldest first
     */
    public static List<String> getCalls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    private static void record(String call) {
        synchronized (CALLS) {
            CALLS.add(call);
        }
        Log.i(TAG, call);
    }
}
