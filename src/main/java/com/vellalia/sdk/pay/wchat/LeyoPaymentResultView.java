/*
 * Shows a modal payment-result dialog after a WeChat payment is handed off, then polls the game
 * server for the order's status and reports the outcome to the caller. The order id, product id
 * and payment JSON come from shared preferences saved by LeyoWChatPayUtil. The callback is kept in
 * a static field, so showPaymentResultDialog must run before any button is tapped, because it sets
 * the activity, the data and the callback. A main-looper Handler runs the steps in order: the
 * confirm button posts SHOW_LOADING_DIALOG, which shows a spinner and schedules
 * QUERY_ORDER_RESULT. Each query result then either ends the flow or posts another query.
 */
package com.vellalia.sdk.pay.wchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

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

import org.json.JSONObject;

public class LeyoPaymentResultView {

    private final String TAG = "LeyoGameSDK";

    private Activity mActivity;

    private static LeyoPaymentResultView instance;
    /**
     * Static, so a later showPaymentResultDialog call replaces the callback that any query still
     * in flight will report to.
     */
    private static LeyoPayCallback mLeyoPayCallback;

    private Dialog mLoadingDialog;

    private String mOrderId;

    private String mProductId;

    private String mPayData;

    /**
     * Message codes handled by mHandler; they only need to be distinct within this class.
     */
    private final int QUERY_ORDER_RESULT = 1;
    private final int SHOW_LOADING_DIALOG = 2;
    /**
     * Bound to the main looper, so creating the loading dialog and every delayed retry run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_ORDER_RESULT:
                    queryOrderResult();
                    break;
                case SHOW_LOADING_DIALOG:
                    mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mActivity);
                    LoadingDialogUtil.showDialog(mLoadingDialog);
                    // Resetting the counter here gives each confirm tap a fresh retry budget, and
                    // the first query is sent one second later.
                    queryCount = 0;
                    mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT, 1000);
                    break;
            }
        }
    };

    /**
     * Asks the server for mOrderId's status. Code 1 reports success with the server data, code 5
     * reports cancel, and code 2 schedules another query while the budget lasts. Any other code
     * ends as a failure. Every outcome except a retry closes both dialogs.
     */
    private void queryOrderResult() {
        LeyoGameServerPurchase.checkOrderResutl(mActivity, mOrderId, new OrderResultCallback() {
            @Override
            public void orderResult(int code, String msg, String data) {
                // Counted before the check, so with MAX_QUERY_COUNT = 2 the responses run 1 ≤ 2
                // retry, 2 ≤ 2 retry, 3 > 2. That makes at most three queries.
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
     * Closes the spinner and also dismisses the result dialog, so the user is never left on the
     * result dialog after a final answer.
     */
    private void closeLoadingDialog(){
        LoadingDialogUtil.closeDialog(mLoadingDialog);
        dismissView();
    }

    /**
     * Retry limit used by queryOrderResult; see the trace there for how many queries it allows.
     */
    private static final int MAX_QUERY_COUNT = 2;
    private int queryCount = 0;

    /**
     * Lazily creates the one shared instance. Its fields persist between payments until they are
     * overwritten.
     */
    public static LeyoPaymentResultView getInstance() {
        if (instance == null) {
            synchronized (LeyoPaymentResultView.class) {
                instance = new LeyoPaymentResultView();
            }
        }
        return instance;
    }

    private AlertDialog mPaymentResultDialog = null;

    /**
     * Reads the same preference keys that WChatPayResultActivity defines as constants. Any values
     * set earlier through setData are overwritten here.
     */
    public void showPaymentResultDialog(LeyoPayCallback leyoPayCallback){
        mActivity = LeyoCore.getInstance().getActivity();
        mLeyoPayCallback = leyoPayCallback;
        mOrderId = SPUtil.getStringSP(mActivity, "payment_order_id");
        mProductId = SPUtil.getStringSP(mActivity, "payment_product_id");
        mPayData = SPUtil.getStringSP(mActivity, "payment_pay_info");
        Log.i(TAG, "------->>>>>>>>showPaymentResultDialog........... " + mPayData);
        initView();
    }

    /**
     * Replaces the order fields directly. The next showPaymentResultDialog call reloads them from
     * preferences.
     */
    public void setData(String mOrderId, String mProductId, String mPayData){
        this.mOrderId = mOrderId;
        this.mProductId = mProductId;
        this.mPayData = mPayData;
    }

    private void initView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown before its window is configured, and the content view is set
                // on the window, so the layout fills the width and wraps its height.
                mPaymentResultDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                mPaymentResultDialog.show();
                mPaymentResultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mPaymentResultDialog.getWindow().setGravity(Gravity.CENTER);
                mPaymentResultDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mPaymentResultDialog.getWindow().setContentView(R.layout.leyo_payment_result_dialog);
                mPaymentResultDialog.setCanceledOnTouchOutside(false);
                // Swallowing the back key, together with setCanceledOnTouchOutside(false), leaves
                // the two buttons as the only way out of the dialog.
                mPaymentResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keycode, KeyEvent event) {
                        if (keycode == KeyEvent.KEYCODE_BACK) { // 拦截back键
                            return true;
                        }
                        return false;
                    }
                });

                Button confirmButton = mPaymentResultDialog.findViewById(R.id.btn_wchat_pay_confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Starts the spinner-then-poll sequence through mHandler rather than
                        // calling queryOrderResult directly.
                        mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
                    }
                });

                Button problemButton = mPaymentResultDialog.findViewById(R.id.btn_wchat_pay_problem);
                problemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // WChatPayResultActivity reads these flags. The first makes its onCreate
                        // skip its own pay request. The second makes its next onResume start the
                        // return-to-game sequence. The payment request is then sent again from
                        // here.
                        WChatPayResultActivity.isPaymentResultViewToJump = true;
                        WChatPayResultActivity.isShowResultView = true;
                        pay(mPayData);
                    }
                });

                if (mPaymentResultDialog.isShowing()) {
                    WChatPayResultActivity wChatPayResultActivity = new WChatPayResultActivity();
                    wChatPayResultActivity.finish();
                }
            }
        });
    }

    /**
     * Expects payData to hold a "payInfo" object with appid, partnerid, prepayid, package,
     * noncestr, timestamp and sign. Bad or missing data is logged, no request is sent and no
     * callback fires.
     */
    public void pay(String payData){
        try {
            JSONObject jsonObject = new JSONObject(payData);
            jsonObject = jsonObject.getJSONObject("payInfo");
            String appId = jsonObject.getString("appid");
            IWXAPI wxapi = WXAPIFactory.createWXAPI(LeyoCore.getInstance().getActivity(), null);
            wxapi.registerApp(appId);
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId = jsonObject.getString("prepayid");
            request.packageValue = jsonObject.getString("package");
            request.nonceStr = jsonObject.getString("noncestr");
            request.timeStamp = jsonObject.getString("timestamp");
            request.sign = jsonObject.getString("sign");

            // The send result is only logged; the outcome of the payment is learned solely through
            // the server query.
            boolean isSend = wxapi.sendReq(request);
            LeyoLogUtil.logI("isSend: " + isSend);
        } catch (Exception e){
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoPaymentResultView pay Exception: " + e.getMessage());
        }
    }
    /**
     * Posted to the UI thread because it can be reached from the server callback. The null check
     * covers the case where initView has not yet run.
     */
    private void dismissView(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPaymentResultDialog != null) {
                    mPaymentResultDialog.dismiss();
                }
            }
        });
    }
}
