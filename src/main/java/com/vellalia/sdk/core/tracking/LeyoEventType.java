/*
 * Holds the string codes sent with tracking events: rewarded-ad outcomes, payment methods, and the
 * two query names that querySDKEvent switches on.
 */
package com.vellalia.sdk.core.tracking;

/**
 * 第三方事件类型
 */
public class LeyoEventType {

    /**
     * 激励广告 1：完成 2：点击
     */
    public static final String AD_COMPLETED = "1";
    public static final String AD_CLICKED = "2";

    /**
     * 支付方式 1：微信支付 2：支付宝支付
     */
    public static final String PAY_WX = "1";
    /**
     * payEvent forwards its type argument unchanged, so callers pass one of these.
     */
    public static final String PAY_ALIPAY = "2";

    /**
     * 查询用户行为
     */
    public static final String LeyoQuerySDKEventType_Behaviors = "querySdkBehaviors";
    /**
     * 查询交易信息
     */
    public static final String LeyoQuerySDKEventType_Purchase = "querySdkPurchase";

}
