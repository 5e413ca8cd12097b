// Stand-in for the Alipay SDK: payV2 answers unpaid ("6001", user cancelled) unless a test has set the
// next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. Nothing is ever paid here: a real payment is confirmed by the server only.
 */
public class PayTask {
    private static final String TAG = "PayTaskStandIn";
    private static Map<String, String> sNextResult;

    public PayTask(Activity activity) {
    }

    /**
     * Sets the answer of the next payV2 call only (keys resultStatus, result, memo); for tests.
     */
    public static synchronized void setNextResult(Map<String, String> result) {
        sNextResult = result == null ? null : new HashMap<>(result);
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = sNextResult;
        sNextResult = null;
        return result;
    }

    /**
     * @return the answer set by setNextResult, else resultStatus "6001" (user cancelled)
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // The real payV2 opens Alipay's payment page and blocks until it closes; this stub returns
        // at once, only logs orderInfo and ignores showPayLoading.
        Log.i(TAG, "payV2: " + orderInfo);
        Map<String, String> result = takeNextResult();
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        }
        return result;
    }
}
