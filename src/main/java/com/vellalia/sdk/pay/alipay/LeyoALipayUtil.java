/*
 * Runs one Alipay payment for a prepared order, then confirms it with the game server before
 * telling the caller. toALiPay reads payInfo from the builder's pay data and runs the SDK's
 * PayTask on a new thread. The result map goes to a main-looper Handler, where status 9000 opens a
 * loading dialog and starts polling the server once a second; any other status fails at once. The
 * activity, callback, dialog and query counter are fields shared by these steps, so one instance
 * drives one payment at a time.
 */
package com.vellalia.sdk.pay.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.LoadingDialogUtil;
import com.vellalia.sdk.pay.api.LeyoGameServerPurchase;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoALipayUtil {

    /**
     * Handler message codes for the SDK result and for a poll tick. They are constant variables,
     * so they can serve as case labels.
     */
    private final int SDK_PAY_FLAG = 1;

    private final int QUERY_ORDER_RESULT = 2;

    /**
     * Caps the retries for status 2. The count is raised before this test, so at most four server
     * queries run in one round.
     */
    private static final int MAX_QUERY_COUNT = 3;
    private final ALiPayBuilder builder;
    private Activity mActivity;
    private LeyoPayCallback mLeyoPayCallback;
    private Dialog mLoadingDialog;
    private int queryCount;

    private LeyoALipayUtil(ALiPayBuilder builder) {
        this.builder = builder;
        queryCount = 0;
    }

    /**
     * payData must be a JSON object holding a payInfo string. orderId is the server order to poll,
     * and productId is echoed back in paySucceed.
     */
    public static class ALiPayBuilder {
        private String payData;
        private String productId;
        private String orderId;

        public LeyoALipayUtil build() {
            return new LeyoALipayUtil(this);
        }

        public String getPayData() {
            return payData;
        }

        public ALiPayBuilder setPayData(String payData) {
            this.payData = payData;
            return this;
        }

        public String getProductId() {
            return productId;
        }

        public ALiPayBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public String getOrderId() {
            return orderId;
        }

        public ALiPayBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }
    }

    /**
     * 支付宝支付业务
     */
    public void toALiPay(final Activity activity, LeyoPayCallback payCallback) {

        mActivity = activity;
        mLeyoPayCallback = payCallback;

        String payData = builder.getPayData();

        try {
            // If payData is malformed or has no payInfo key, a JSONException is thrown and only
            // printed: no thread starts and no callback fires.
            JSONObject jsonObject = new JSONObject(payData);
            final String orderInfo = jsonObject.getString("payInfo");
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the payment flow ends and returns its result as a
                    // key-value map. The map is handed to the main thread through mHandler.
                    PayTask alipay = new PayTask(mActivity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so result handling, dialog creation and each delayed poll run on
     * the UI thread whichever thread posts the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    LeyoLogUtil.logV("LeyoALipayUtil payResult: " + payResult);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    String resultMsg = payResult.getMemo();
                    LeyoLogUtil.logI("resultStatus: " + resultStatus);
                    LeyoLogUtil.logI("resultMsg: " + resultMsg);
                    queryCount = 0;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mLoadingDialog = LoadingDialogUtil.createLoadingDialog(mActivity);
                        LoadingDialogUtil.showDialog(mLoadingDialog);
                        // The client-side result is not final. The first server check runs one
                        // second later, and the dialog stays open until polling ends.
                        mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT, 1000);
                    } else {
                        if (mLeyoPayCallback != null) {
                            // Every status other than 9000 becomes failure code -1, with the SDK's
                            // result string as the message.
                            mLeyoPayCallback.payFailed("-1", resultInfo);
                        }
                    }
                    break;
                }
                case QUERY_ORDER_RESULT: {
                    queryOrderResult();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void queryOrderResult() {
        // Each server answer reaches the callback below. It either reschedules a poll through
        // mHandler or ends the flow by closing the dialog and calling at most one LeyoPayCallback
        // method.
        LeyoGameServerPurchase.checkOrderResutl(mActivity, builder.getOrderId(), new OrderResultCallback() {
            @Override
            public void orderResult(int status, String msg, String orderId) {
                // Trace with a server stuck on status 2: answers one to three raise queryCount to
                // 1, 2 and 3, all within the cap, so each retries. The fourth raises it to 4,
                // fails the test and falls to the last branch, which reports payFailed("2", msg).
                queryCount++;
                if (status == 1) { // 支付成功
                    LoadingDialogUtil.closeDialog(mLoadingDialog);
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.paySucceed(builder.getProductId(), orderId);
                    }
                } else if (status == 2 && queryCount <= MAX_QUERY_COUNT) { // 处理中
                    mHandler.sendEmptyMessageDelayed(QUERY_ORDER_RESULT, 1000);
                } else if (status == 5) { // 用户取消
                    LoadingDialogUtil.closeDialog(mLoadingDialog);
                    // 支付取消
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.payCancel();
                    }
                } else { // 支付失败
                    LoadingDialogUtil.closeDialog(mLoadingDialog);
                    // 支付失败
                    if (mLeyoPayCallback != null) {
                        mLeyoPayCallback.payFailed(String.valueOf(status), msg);
                    }
                }
            }
        });
    }

}
