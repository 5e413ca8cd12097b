/*
 * Implements the framework's purchase interface by passing each request to the LeyoPay singleton
 * and relaying its callbacks to the listeners registered on SdkManager. Each listener call is
 * posted through an Activity's runOnUiThread, and is skipped when SdkManager holds no listener for
 * that event. Before the listener is told, a finished payment is reported to ConvertReportHelper,
 * and a successful one is also sent to the analytics provider that AnalyticsProviderFactory
 * creates. The class keeps no per-call state. Callbacks use only what they capture from the method
 * arguments and an activity. Most methods fetch that activity at call time, while queryOrder and
 * replenishOrder fetch it when the result arrives.
 */
package com.lordario.sdk.channel.dbs_domestic;

import android.app.Activity;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsPayConfig;
import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsProviderFactory;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.base.IPurchaseBase;
import com.lordario.sdk.framework.utils.ActivityUtils;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.pay.LeyoPay;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoHistoryOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;

import org.json.JSONArray;

public class Purchase implements IPurchaseBase {

    /**
     * volatile makes the fully built object visible to threads that read this field outside the
     * lock in getInstance.
     */
    private static volatile Purchase instance;

    private Purchase() {}

    public static Purchase getInstance() {
        if (instance ==null) {
            synchronized (Purchase.class) {
                // The second null check, taken inside the lock, stops two threads that both passed
                // the first check from each creating an instance.
                if (instance ==null) {
                    instance =new Purchase();
                }
            }
        }
        return instance;
    }

    @Override
    public void pay(String productId, String productName, String price) {
        // The activity is fetched once and reused by the payment UI and by every result callback.
        // The listener is therefore posted to this activity even if a different one is current
        // when the result arrives.
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // price is forwarded as a string in fen. The callbacks below parse it with
        // Integer.parseInt, so it must be a decimal integer string, or the parse throws
        // NumberFormatException inside the callback.
        LeyoPayParam payParam = new LeyoPayParam.Builder()
                .setProducutId(productId)
                .setProductName(productName)
                .setProductPrice(price) //当前价格，单位：分
                .build();
        LogUtils.log("sdk start pay, productId: " + productId + ", productName: " + productName + ", price: " + price);
        // The pay call starts from the UI thread. runOnUiThread runs the call at once if the
        // caller is already on that thread, and posts it otherwise.
        activity.runOnUiThread(() -> {
            LeyoPay.getInstance().pay(activity, payParam, new LeyoPayCallback() {
                @Override
                public void paySucceed(String productId, String orderId) {
                    LogUtils.log("sdk paySucceed, productId: " + productId + ", orderId: " + orderId);
                    // Integer division turns fen into whole yuan for the conversion report and
                    // drops any remainder. A price of "650" reports 6, and "99" reports 0.
                    int payAmount = Integer.parseInt(price) / 100;
                    ConvertReportHelper.onEventPurchase(
                            "gift",
                            productName,      // 商品名称
                            productId,      // 商品ID
                            1,                 // 商品数量
                            getPurchaseType(),              // 支付方式
                            "¥",               // 币种
                            true,               // 是否支付成功
                            payAmount              // 支付金额
                    );

                    // Unlike the conversion report, the analytics event gets the full amount in
                    // fen, for example 650 for "650", together with the order id from the
                    // callback.
                    AnalyticsPayConfig analyticsPayConfig = AnalyticsPayConfig.create(
                            Integer.parseInt(price),//订单支付金额，单位分
                            "CNY",//转换为国际标准的三位货币代码
                            orderId,//订单ID
                            productName,//商品名称
                            getPurchaseType()//支付方式
                    );
                    AnalyticsProviderFactory.create().trackPayEvent(analyticsPayConfig);
                    // The lambda reads the listener from SdkManager again when it runs. The one
                    // called is whatever is registered at that moment, not necessarily the one
                    // this null check saw.
                    if (SdkManager.getInstance().getPurchasePayListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getPurchasePayListener().onSuccess(productId, orderId)
                        );
                    }
                }

                @Override
                public void payFailed(String errCode, String errMsg) {
                    LogUtils.log("sdk payFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                    // The same fen-to-yuan truncation as on success applies here. The report goes
                    // out with the success flag false, and a failure sends no analytics event.
                    int payAmount = Integer.parseInt(price) / 100;
                    ConvertReportHelper.onEventPurchase(
                            "gift",
                            productName,      // 商品名称
                            productId,      // 商品ID
                            1,                 // 商品数量
                            getPurchaseType(),              // 支付方式
                            "¥",               // 币种
                            false,               // 是否支付成功
                            payAmount              // 支付金额
                    );
                    if (SdkManager.getInstance().getPurchasePayListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getPurchasePayListener().onFailed(productId, errCode, errMsg)
                        );
                    }
                }

                @Override
                public void payCancel() {
                    // A cancel sends no conversion report and no analytics event. Only the
                    // listener is told, and it receives just the product id.
                    LogUtils.log("sdk payCancel");
                    if (SdkManager.getInstance().getPurchasePayListener() != null) {
                        // 切回主线程调用
                        activity.runOnUiThread(() ->
                                SdkManager.getInstance().getPurchasePayListener().onCancel(productId)
                        );
                    }
                }
            });
        });
    }

    /**
     * Maps the pay type that LeyoPay reports when a result callback runs to a label. 2 gives
     * "alipay", 7 gives "wechat", and any other value gives an empty string. Both reports above
     * receive that string.
     */
    private String getPurchaseType() {
        int payType = LeyoPay.getInstance().getPayType();
        String purchaseType = "";
        switch (payType) {
            case 2:
                purchaseType = "alipay";
                break;
            case 7:
                purchaseType = "wechat";
                break;
            default:
                break;
        }
        return purchaseType;
    }

    @Override
    public void queryOrder() {
        // The current activity is fetched when the result arrives, not when the query starts. The
        // raw data string reaches the listener unchanged.
        LeyoPay.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onResult(String data) {
                LogUtils.log("sdk queryOrder, data: " + data);
                if (SdkManager.getInstance().getPurchaseQueryOrderListener() != null) {
                    // 切回主线程调用
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() ->
                            SdkManager.getInstance().getPurchaseQueryOrderListener().onResult(data)
                    );
                }
            }
        });
    }

    @Override
    public void replenishOrder(String serialId, String productId) {
        LogUtils.log("sdk replenishOrder, serialId: " + serialId + ", productId: " + productId);
        // Only serialId goes to LeyoPay's consume. productId is never sent to the SDK and only
        // travels back to the listener alongside serialId.
        LeyoPay.getInstance().consume(serialId, new LeyoConsumeCallback() {
            @Override
            public void onSuccess() {
                LogUtils.log("sdk replenishOrder onSuccess");
                if (SdkManager.getInstance().getPurchaseReplenishOrderListener() != null) {
                    // 切回主线程调用
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() ->
                            SdkManager.getInstance().getPurchaseReplenishOrderListener().onSuccess(productId, serialId)
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // The failure listener receives productId, serialId and errMsg. errCode is only
                // written to the log.
                LogUtils.log("sdk replenishOrder onFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getPurchaseReplenishOrderListener() != null) {
                    // 切回主线程调用
                    ActivityUtils.getInstance().getCurrentActivity().runOnUiThread(() ->
                            SdkManager.getInstance().getPurchaseReplenishOrderListener().onFailed(productId, serialId, errMsg)
                    );
                }
            }
        });
    }

    @Override
    public void queryHistoryRecords() {
        LogUtils.log("sdk start queryHistoryRecords");
        final Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        LeyoPay.getInstance().queryHistoryOrder(new LeyoHistoryOrderCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // toString turns the JSON array into text for the listener, so a receiver that
                // needs individual records has to parse it again.
                LogUtils.log("sdk queryHistoryRecords onSuccess, jsonArray: " + jsonArray.toString());
                if (SdkManager.getInstance().getPurchaseQueryHistoryRecordsListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getPurchaseQueryHistoryRecordsListener().onSuccess(jsonArray.toString())
                    );
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                LogUtils.log("sdk queryHistoryRecords onFailed, errCode: " + errCode + ", errMsg: " + errMsg);
                if (SdkManager.getInstance().getPurchaseQueryHistoryRecordsListener() != null) {
                    // 切回主线程调用
                    activity.runOnUiThread(() ->
                            SdkManager.getInstance().getPurchaseQueryHistoryRecordsListener().onFailed(errCode, errMsg)
                    );
                }
            }
        });
    }
}
