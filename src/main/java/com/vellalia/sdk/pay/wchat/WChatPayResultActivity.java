/*
 * Activity that sends the WeChat payment request when it is created, using order data that
 * LeyoWChatPayUtil saved in shared preferences. Once it has been paused and is resumed again, it
 * shows a spinner, brings the game's current activity class back to the front and finishes. State
 * is shared through static members: the callback and two flags set by LeyoWChatPayUtil and
 * LeyoPaymentResultView. A main-looper Handler sequences the spinner, the return step and the
 * order-status polling.
 */
package com.vellalia.sdk.pay.wchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.LoadingDialogUtil;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WChatPayResultActivity extends Activity {

    /**
     * Keys shared with LeyoWChatPayUtil, which writes them, and LeyoPaymentResultView, which reads
     * the same literal strings.
     */
    public static final String PAYMENT_ORDER_ID = "payment_order_id";
    public static final String PAYMENT_PRODUCT_ID = "payment_product_id";
    public static final String PAYMENT_PAY_INFO = "payment_pay_info";

    private Activity mActivity;

    /**
     * Static, because LeyoWChatPayUtil sets it through setPayCallback before this activity
     * instance exists.
     */
    private static LeyoPayCallback mLeyoPayCallback;

    private Dialog mLoadingDialog;

    private String mOrderId;

    private String mProductId;

    private String mPayData;

    /**
     * When true, onCreate does not read the preferences and does not send a payment request.
     */
    public static boolean isPaymentResultViewToJump = false; // 获取当前activity上层是否为paymentResultViewToJump
    /**
     * Set true on every onPause, so the next onResume triggers the return sequence.
     */
    public static boolean isShowResultView = false; // 获取当前activity重复进入时是否展示结果展示布局

    private final int SHOW_RESULT_VIEW = 0;
    private final int QUERY_ORDER_RESULT = 1;
    private final int SHOW_LOADING_DIALOG = 2;
    private final int SHOW_PAYMENT_RESULT_DIALOG = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RESULT_VIEW:
                    showResultView();
                    break;
                case QUERY_ORDER_RESULT:
                    queryOrderResult();
                    break;
                case SHOW_LOADING_DIALOG:
                    mLoadingDialog = LoadingDialogUtil.createLoadingDialog(WChatPayResultActivity.this);
                    LoadingDialogUtil.showDialog(mLoadingDialog);
                    queryCount = 0;
                    // Resets the retry budget, then waits 10 ms so the spinner is posted before
                    // the return step runs.
                    mHandler.sendEmptyMessageDelayed(SHOW_PAYMENT_RESULT_DIALOG, 10);
                    break;
                case SHOW_PAYMENT_RESULT_DIALOG:
                    // Reopens the class of LeyoCore's current activity with REORDER_TO_FRONT, so
                    // an existing instance is brought forward instead of a new one being stacked.
                    // No transition plays, the spinner is closed and this activity finishes.
                    Class activityClass = LeyoCore.getInstance().getActivity().getClass();
                    Intent intent = new Intent(mActivity, activityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    WChatPayResultActivity.this.startActivity(intent);
                    WChatPayResultActivity.this.overridePendingTransition(0, 0);
                    LoadingDialogUtil.closeDialog(mLoadingDialog);
                    WChatPayResultActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Same decision table as LeyoPaymentResultView: 1 succeeds, 5 cancels, 2 retries after one
     * second and anything else fails. With MAX_QUERY_COUNT = 3, responses of 2 retry at counts 1,
     * 2 and 3 and fail at 4, so at most four queries are made.
     */
    private void queryOrderResult() {
        LeyoGameServerPurchase.checkOrderResutl(mActivity, mOrderId, new OrderResultCallback() {
            @Override
            public void orderResult(int code, String msg, String data) {
                queryCount++;
                if (code == 1) {
                    closeLoadingDialog();
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.paySucceed(mProductId, data);
                    }
                } else if(code == 2 && queryCount <= MAX_QUERY_COUNT){
                    mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT, 1000);
                } else if(code == 5) {
                    closeLoadingDialog();
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.payCancel();
                    }
                } else { // 其他状态 支付失败
                    closeLoadingDialog();
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.payFailed(String.valueOf(code), msg);
                    }
                }
            }
        });
    }

    /**
     * The spinner is closed only while the activity is still alive, but finish() is called on
     * every final outcome.
     */
    private void closeLoadingDialog(){
        if (!isDestroyed() && !isFinishing()){
            LoadingDialogUtil.closeDialog(mLoadingDialog);
        }
        finish();
    }

    /**
     * Retry limit for queryOrderResult; see the trace there.
     */
    private static final int MAX_QUERY_COUNT = 3;

    private int queryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wchat_pay);
        mActivity = this;
        LeyoLogUtil.logV("WChatPayResultActivity onCreate");
        if (!isPaymentResultViewToJump) {
            mOrderId = SPUtil.getStringSP(mActivity, PAYMENT_ORDER_ID);
            mProductId = SPUtil.getStringSP(mActivity, PAYMENT_PRODUCT_ID);
            mPayData = SPUtil.getStringSP(mActivity, PAYMENT_PAY_INFO);
            pay(mPayData);
        }
    }

    public static void setPayCallback(LeyoPayCallback leyoPayCallback) {
        mLeyoPayCallback = leyoPayCallback;
    }

    /**
     * Same payInfo keys as LeyoPaymentResultView.pay. If the JSON fails to parse, the error is
     * logged and no request is sent.
     */
    private void pay(String payData) {
        try {
            JSONObject jsonObject = new JSONObject(payData);
            jsonObject = jsonObject.getJSONObject("payInfo");
            String appId = jsonObject.getString("appid");
            IWXAPI wxapi = WXAPIFactory.createWXAPI(WChatPayResultActivity.this, null);
            wxapi.registerApp(appId);
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.packageValue = jsonObject.getString("package");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");

            wxapi.sendReq(request);
        } catch (JSONException e){
            e.printStackTrace();
            LeyoLogUtil.logE("WChatPayResultActivity pay Exception: " + e.getMessage());
        }
    }

    /**
     * Makes the result layout visible and wires its buttons. Confirm starts the spinner-and-return
     * step, and problem resends the payment request.
     */
    private void showResultView(){
        RelativeLayout rlPayResult = findViewById(R.id.rl_wchat_pay_result);
        rlPayResult.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_wchat_pay_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
            }
        });

        findViewById(R.id.btn_wchat_pay_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(mPayData);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LeyoLogUtil.logV("WChatPayResultActivity onResume");
        // On the first resume after a fresh launch the flag is still false, so nothing happens.
        // After any pause, such as another app coming to the front, the resume starts the return
        // step.
        if (isShowResultView) {
            mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LeyoLogUtil.logV("WChatPayResultActivity onPause");
        isShowResultView = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, and the return step is still posted so the game's activity
        // is brought back to the front.
        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
    }
}
