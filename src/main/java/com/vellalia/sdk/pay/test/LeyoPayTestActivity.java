/*
 * Demo activity that walks the pay SDK through its calls. onCreate turns on debug logging and
 * starts SDK initialization, and the init callback then triggers login with the login type it
 * receives. pay and querOrder are public methods taking a View, the signature Android uses for
 * layout onClick handlers. pay opens the purchase flow for the fixed test product and logs the
 * outcome. querOrder parses the returned order list and consumes each order by its ID. Login,
 * consume and history-query failures are received but not acted on.
 */
package com.vellalia.sdk.pay.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.LeyoInitParam;
import com.vellalia.sdk.core.LeyoSDK;
import com.vellalia.sdk.core.callback.LeyoSDKInitCallback;
import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.pay.LeyoPay;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoHistoryOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoPayCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoPayTestActivity extends Activity {
    private Activity mActivity;
    private final String TAG = "system.out";
    private final String channel = "test";
    private final boolean isUnion = false;
    private final String appid = "YOUR_LEYO_APPID";
    private final String productId = "test001";
    private final String productName = "测试计费点";
    private final String productPrice = "1";
    private final String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leyo_pay_test);
        mActivity = this;
        // Core and HTTP logging are switched on before initSDK, so initialization runs with both
        // enabled.
        LeyoCore.getInstance().setDebug(true);
        LeyoHttpParams.setLogger(true);
        initSDK();
    }

    private void initSDK() {
        LeyoInitParam initInfo = new LeyoInitParam.Builder()
                .setLeyoAppid(appid)/*设置Appid*/
                .setDid("")/*设置did*/
                .setChannel(channel)/*设置渠道*/
                .setLogDebug(true)/*设置是否打开日志*/
                .setNetDebug(true)/*设置是否开启网络日志输出*/
                .build();

        // The status flag is not checked; login is attempted after every init callback, using the
        // login type that the callback supplies.
        LeyoSDK.getInstance().initSDK(mActivity, initInfo, new LeyoSDKInitCallback() {
            @Override
            public void onInitialized(boolean status, int loginType) {
                login(loginType);
            }

        });
    }

    /**
     * 登录
     */
    private void login(int loginType) {
        LeyoSDK.getInstance().login(loginType, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 查询历史订单数据
     */
    private void queryHistoryOrder() {
        // On success the whole history array is written to the log.
        LeyoPay.getInstance().queryHistoryOrder(new LeyoHistoryOrderCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                LeyoLogUtil.logI("queryHistoryOrder onSuccess: " + data);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {

            }
        });
    }


    private void test() {
        byte[] datas = "asdf".getBytes();
        Base64.encodeToString(datas, Base64.DEFAULT);
    }

    public void pay(View view) {
        // A click handler already runs on the UI thread, so runOnUiThread runs this Runnable
        // immediately rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LeyoPayParam payParam=new LeyoPayParam.Builder()
                        .setProducutId(productId)
                        .setProductName(productName)
                        .setProductPrice(productPrice)
                        .build();
                LeyoPay.getInstance().pay(mActivity, payParam, new LeyoPayCallback() {
                    @Override
                    public void paySucceed(String productId, String orderId) {
                        LeyoPay.getInstance().getPayType();
                        LeyoLogUtil.logI("paySucceed productId: " + productId + ",orderId: " + orderId);
                    }

                    @Override
                    public void payFailed(String errorCode, String errMsg) {
                        LeyoLogUtil.logE("payFailed errMsg: " + errMsg);
                    }

                    @Override
                    public void payCancel() {
                        LeyoLogUtil.logV("payCancel");
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON object with a "data" array of objects that each have "order_id". For example,
     * {"data":[{"order_id":"a"},{"order_id":"b"}]} calls consume("a") and then consume("b"). A
     * null or empty result does nothing.
     */
    public void querOrder(View view) {
        LeyoPay.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onResult(String data) {
                LeyoLogUtil.logI("queryOrder onResult: " + data);
                try {
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataJson = new JSONObject(data);
                        JSONArray dataArr = dataJson.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject d = (JSONObject) dataArr.get(i);
                            // This local orderId shadows the empty orderId field. A JSONException
                            // from a missing key ends the loop, but orders already passed to
                            // consume stay consumed.
                            String orderId = d.getString("order_id");
                            consume(orderId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Consume results are received but not acted on, so a failed consume is only visible through
     * the SDK's own logging.
     */
    private void consume(String orderId) {
        LeyoPay.getInstance().consume(orderId, new LeyoConsumeCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
            }
        });
    }
}
