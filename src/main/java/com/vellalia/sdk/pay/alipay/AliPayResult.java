/*
 * Copies the three string entries of a PayTask.payV2 result map into fields that have no setters,
 * so callers can read them without null checks.
 */
package com.vellalia.sdk.pay.alipay;

import java.util.Map;

/**
 * The map returned by PayTask.payV2, read into its three fields. A missing map or key gives "".
 */
public class AliPayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    /**
     * A null map returns at once, leaving all three fields at their empty defaults.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    /**
     * Turns a missing key or a null value into an empty string, so every getter returns a non-null
     * value.
     */
    private static String valueOf(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    /**
     * 支付状态码，"9000" 表示支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 同步返回的支付结果信息
     */
    public String getResult() {
        return result;
    }

    /**
     * 提示信息
     */
    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // Shows all three fields quoted, so an empty value is visible as ''.
        return "AliPayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }
}
