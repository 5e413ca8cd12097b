/*
 * Immutable description of one payment event, consumed by an analytics provider's trackPayEvent.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

public final class AnalyticsPayConfig {
    public final int payAmount;
    public final String payType;
    public final String orderId;
    public final String payReason;
    public final String payMethod;
    private AnalyticsPayConfig(int payAmount, String payType, String orderId, String payReason, String payMethod) {
        this.payAmount = payAmount;
        this.payType = payType;
        this.orderId = orderId;
        this.payReason = payReason;
        this.payMethod = payMethod;
    }

    /**
     * GravityEngineAnalyticsProvider forwards all five values unchanged, in this same order, to
     * its SDK's trackPayEvent.
     */
    public static AnalyticsPayConfig create(int payAmount, String payType, String orderId, String payReason, String payMethod) {
        return new AnalyticsPayConfig(payAmount, payType, orderId, payReason, payMethod);
    }
}
