// Stand-in for the ThinkingData analytics SDK: keeps every call in memory (getCalls) and logs it; sends
// nothing.
package cn.thinkingdata.analytics;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics. Each call is kept as one line, "name args", e.g. "track level_up {"level":3}".
 */
public final class TDAnalytics {
    private static final String TAG = "TDAnalyticsStandIn";
    private static final List<String> CALLS = new ArrayList<>();

    private TDAnalytics() {
    }

    public static void init(TDConfig config) {
        record("init " + config.getAppId() + " " + config.getServerUrl());
    }

    public static void enableAutoTrack(int types) {
        record("enableAutoTrack " + types);
    }

    public static void login(String accountId) {
        record("login " + accountId);
    }

    public static void track(String eventName, JSONObject properties) {
        record("track " + eventName + " " + properties);
    }

    public static void track(String eventName) {
        record("track " + eventName);
    }

    public static void timeEvent(String eventName) {
        record("timeEvent " + eventName);
    }

    public static void setSuperProperties(JSONObject properties) {
        record("setSuperProperties " + properties);
    }

    public static void userSet(JSONObject properties) {
        record("userSet " + properties);
    }

    public static void userSetOnce(JSONObject properties) {
        record("userSetOnce " + properties);
    }

    public static void userAdd(JSONObject properties) {
        record("userAdd " + properties);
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
