/*
 * Starts a WeChat payment. A builder collects the order id, product id and payment JSON.
 * toWchatPay stores them in shared preferences and registers the callback with
 * WChatPayResultActivity. It then launches that activity without animation and, one second later,
 * asks LeyoPaymentResultView to show its result dialog, which reads the same preferences.
 */
package com.vellalia.sdk.pay.wchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;

public class LeyoWChatPayUtil{

    private Activity mActivity;

    private final WChatPayBuilder wChatPayBuilder;

    private final int SHOW_PAYMENT_RESULT_VIEW = 0;
    /**
     * Main-looper handler, so the result dialog is requested on the UI thread after the delay.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PAYMENT_RESULT_VIEW) {
                LeyoPaymentResultView.getInstance().showPaymentResultDialog(mLeyoPayCallback);
            }
        }
    };

    private LeyoPayCallback mLeyoPayCallback;

    public LeyoWChatPayUtil(WChatPayBuilder wChatPayBuilder){
        this.wChatPayBuilder = wChatPayBuilder;
    }

    /**
     * The preferences are written before startActivity because the activity's onCreate reads them
     * to build the payment request. Both flags are cleared so that this launch sends the request
     * and does not jump straight to the return step.
     */
    public void toWchatPay(Activity activity, LeyoPayCallback leyoPayCallback) {
        this.mActivity = activity;
        this.mLeyoPayCallback = leyoPayCallback;
        WChatPayResultActivity.setPayCallback(leyoPayCallback);
        Intent intent = new Intent(mActivity, WChatPayResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        WChatPayResultActivity.isPaymentResultViewToJump = false;
        WChatPayResultActivity.isShowResultView = false;
        SPUtil.setStringSP(activity, WChatPayResultActivity.PAYMENT_ORDER_ID, wChatPayBuilder.getOrderid());
        SPUtil.setStringSP(activity, WChatPayResultActivity.PAYMENT_PRODUCT_ID, wChatPayBuilder.getProductId());
        SPUtil.setStringSP(activity, WChatPayResultActivity.PAYMENT_PAY_INFO, wChatPayBuilder.getPayData());
        // Queued before the activity starts. The result dialog therefore appears about one second
        // after the launch whatever the activity does.
        mHandler.sendEmptyMessageDelayed(SHOW_PAYMENT_RESULT_VIEW, 1000);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Plain value holder. Fields never set stay null and are written to preferences as they are.
     */
    public static class WChatPayBuilder {
        private String orderid;
        private String productId;
        private String payData;

        public WChatPayBuilder() {

        }

        public LeyoWChatPayUtil build() {
            return new LeyoWChatPayUtil(this);
        }

        public String getPayData(){
            return payData;
        }

        public WChatPayBuilder setPayData(String payData){
            this.payData = payData;
            return this;
        }

        public String getOrderid(){
            return orderid;
        }

        public WChatPayBuilder setOrderId(String orderid){
            this.orderid = orderid;
            return this;
        }

        public String getProductId(){
            return productId;
        }

        public WChatPayBuilder setProductId(String productId){
            this.productId = productId;
            return this;
        }
    }
}
