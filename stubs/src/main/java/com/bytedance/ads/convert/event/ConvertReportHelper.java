// Stand-in for the ByteDance conversion SDK's event reports: keeps every event in memory (getEvents)
// and logs it; sends nothing.
package com.bytedance.ads.convert.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversion events. Each is kept as one line: "register <method> <success>" or
 * "purchase <type> <name> <id> <count> <payChannel> <currency> <success> <amount>".
 */
public final class ConvertReportHelper {
    private static final String TAG = "ConvertReportStandIn";
    private static final List<String> EVENTS = new ArrayList<>();

    private ConvertReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int count, String payChannel,
                                       String currency, boolean isSuccess, int amount) {
        record("purchase " + type + " " + name + " " + id + " " + count + " " + payChannel + " " + currency + " "
                + isSuccess + " " + amount);
    }

    /**
     * @return a copy of the events so far, oldest first
     */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void record(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        Log.i(TAG, event);
    }
}
