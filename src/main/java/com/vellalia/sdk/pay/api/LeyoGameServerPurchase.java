/*
 * Client for the game server's payment API, with one static method per operation and a callback
 * for each. Each method first checks LeyoGameServerLogin and answers at once with a failure or
 * empty result when no user is logged in. Otherwise it builds a JSON parameter object, takes an
 * AES key and IV from LeyoHttpParams, turns them into operation-named headers and an encrypted
 * body, and posts through NetManager. Replies carry an outer status. On 200 most methods decrypt
 * the data with the same key and IV; otherwise the outer message or a fixed fallback is passed on.
 * No state is shared beyond the login singleton and NetManager.
 */
package com.vellalia.sdk.pay.api;

import android.app.Activity;

import com.vellalia.sdk.core.config.LeyoHttpParams;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.pay.LeyoPayParam;
import com.vellalia.sdk.pay.callback.CreateOrderCallback;
import com.vellalia.sdk.pay.callback.GetPayWayCallback;
import com.vellalia.sdk.pay.callback.LeyoConsumeCallback;
import com.vellalia.sdk.pay.callback.LeyoHistoryOrderCallback;
import com.vellalia.sdk.pay.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.pay.callback.OrderResultCallback;
import com.vellalia.sdk.pay.callback.UnifiedOrderCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeyoGameServerPurchase {

    /**
     * 获取支付方式
     *
     * @param context        上下文
     * @param getPayWayCallback 回调
     */
    public static void getPayWay(Activity context, final GetPayWayCallback getPayWayCallback) {
        // Every failure reports -1 through the same onResult: no login, a non-200 reply and a
        // transport error alike. The value alone does not show which failure happened. Success
        // yields the decrypted pay_way integer.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase getPayWay: user do not login");
            if (getPayWayCallback != null) {
                getPayWayCallback.onResult(-1);
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            // Only the app's package name is sent as a parameter for this lookup.
            jsonObjectParams.put("package", context.getPackageName());
            // The key and IV are captured by the callback below, so the reply is decrypted with
            // the same pair this request was encrypted with. Every method here follows this
            // pattern.
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("getPayWay", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase getPayWay onReqSuccess\n" + result);
                    // A reply that is not JSON, lacks status or pay_way, or fails decryption lands
                    // in this catch. It is only printed, and onResult is never called.
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            if (getPayWayCallback != null) {
                                getPayWayCallback.onResult(jsonObject.getInt("pay_way"));
                            }
                        } else {
                            if (getPayWayCallback != null) {
                                getPayWayCallback.onResult(-1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Unlike the other methods, a transport error here gives no error text to the
                    // caller, only -1.
                    LeyoLogUtil.logE("LeyoGameServerPurchase getPayWay onReqFailed\n" + errorMsg);
                    if (getPayWayCallback != null) {
                        getPayWayCallback.onResult(-1);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/getPayWay", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 前置下单接口
     */
    public static void createOrder(Activity context, final int payType, LeyoPayParam param, final CreateOrderCallback createOrderCallback) {
        // Failure codes: -2 for no login, 404 for transport errors and for local exceptions while
        // building the request, and otherwise the server's outer status as text with its message.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase createOrder: user do not login");
            if (createOrderCallback != null) {
                createOrderCallback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            // uid and package are read at call time, so the order is tied to whoever is logged in
            // when this runs.
            jsonObjectParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // The price string must parse as a whole number. "600" is sent as 600, while "6.00"
            // throws NumberFormatException, which is caught below and reported as code 404 with
            // the exception message.
            jsonObjectParams.put("amount", Integer.parseInt(param.mProdcutPrice));
            jsonObjectParams.put("amount_code", "CNY");
            jsonObjectParams.put("product_id", param.mProductId);
            jsonObjectParams.put("pay_type", payType);
            jsonObjectParams.put("package", context.getPackageName());
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("createOrder", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase createOrder onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            if (createOrderCallback != null) {
                                // Only order_id is read from the decrypted data. If that key is
                                // missing, the exception is swallowed by the catch and neither
                                // callback method runs.
                                createOrderCallback.onSucceed(jsonObject.getString("order_id"));
                            }
                        } else {
                            if (createOrderCallback != null) {
                                createOrderCallback.onFailed(String.valueOf(status), jsonObjectResponse.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // Every transport error is reported as 404 whatever its cause, with
                    // NetManager's error text as the message.
                    LeyoLogUtil.logE("LeyoGameServerPurchase createOrder onReqFailed\n" + errorMsg);
                    if (createOrderCallback != null) {
                        createOrderCallback.onFailed("404", errorMsg);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/createOrder", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            // Unlike the other methods, a local exception here still reaches the caller as
            // onFailed, for example a bad price or a failure while building the key, headers or
            // body.
            e.printStackTrace();
            if (createOrderCallback != null) {
                createOrderCallback.onFailed("404", e.getMessage());
            }
        }
    }

    /**
     * 统一下单接口, 调用此接口返回支付信息
     */
    public static void unifiedOrder(Activity context, String orderId, final UnifiedOrderCallback unifiedOrderCallback) {
        // Success needs two checks: the outer status must be 200, and the decrypted code must be
        // SUCCESS. A failed second check is reported as -1 with the data's msg field.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase unifiedOrder: user do not login");
            if (unifiedOrderCallback != null) {
                unifiedOrderCallback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            // Only the order id is sent; amount, product and pay type are not repeated in this
            // request.
            jsonObjectParams.put("order_id", orderId);
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("unifiedOrder", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase unifiedOrder onReqSuccess result\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        //商户返回的状态值, 200表示用户请求成功
                        int status = jsonObjectResponse.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            JSONObject jsonObjectData = new JSONObject(data);
                            LeyoLogUtil.logI("LeyoGameServerPurchase unifiedOrder onReqSuccess dataJSON\n" + jsonObjectData);
                            // With a null callback the reply is still decrypted and logged, but
                            // code, pay_type and msg are never read.
                            if (unifiedOrderCallback != null) {
                                //返回sdk处理的code
                                String code = jsonObjectData.getString("code");
                                if ("SUCCESS".equals(code)) {
                                    int payType = jsonObjectData.getInt("pay_type");
                                    // The whole decrypted object goes back as a string beside
                                    // pay_type, so the caller can pick the payment channel and
                                    // read any other returned fields from one value.
                                    unifiedOrderCallback.onSucceed(payType, jsonObjectData.toString());
                                } else {
                                    unifiedOrderCallback.onFailed("-1", jsonObjectData.getString("msg"));
                                }
                            }
                        } else {
                            if (unifiedOrderCallback != null) {
                                unifiedOrderCallback.onFailed(String.valueOf(status), jsonObjectResponse.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase unifiedOrder onReqFailed\n" + errorMsg);
                    if (unifiedOrderCallback != null) {
                        unifiedOrderCallback.onFailed("404", errorMsg);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/unifiedOrder", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkOrderResutl(Activity context, String orderId, final OrderResultCallback orderResultCallback) {
        // Status 2 doubles as the failure value. No login, a non-200 reply and a transport error
        // all report 2 with the order id that was sent. LeyoALipayUtil's poller treats that as
        // still processing and retries until its cap runs out.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase checkOrderResutl: user do not login");
            if (orderResultCallback != null) {
                orderResultCallback.orderResult(2, "user do not login", orderId);
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put("order_id", orderId);
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("checkOrderResutl", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase checkOrderResutl onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            JSONObject jsonObject = new JSONObject(data);
                            // The decrypted data has its own status field. The outer 200 only says
                            // the request worked; this inner value is the order's state passed to
                            // the callback.
                            int orderStatus = jsonObject.getInt("status");
                            // On success the reported id comes from the server reply, while the
                            // error paths echo the orderId argument.
                            String order_id = jsonObject.getString("order_id");
                            String msg = jsonObject.getString("msg");
                            if (orderResultCallback != null) {
                                orderResultCallback.orderResult(orderStatus, msg, order_id);
                            }
                        } else {
                            if (orderResultCallback != null) {
                                orderResultCallback.orderResult(2, jsonObjectResponse.getString("message"), orderId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase checkOrderResutl onReqFailed\n" + errorMsg);
                    if (orderResultCallback != null) {
                        orderResultCallback.orderResult(2, errorMsg, orderId);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/checkOrder", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消耗掉服务器中的订单
     *
     * @param context         上下文
     * @param order_id        订单号
     * @param consumeCallback 结果回调
     */
    public static void consume(Activity context, String order_id, final LeyoConsumeCallback consumeCallback) {
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase consume: user do not login");
            if (consumeCallback != null) {
                consumeCallback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put("order_id", order_id);
            // uid goes with the order id, so the server receives both the order and the currently
            // logged-in user.
            jsonObjectParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("consume", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase consume onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        // Only the outer status is checked here, and nothing is decrypted. 200
                        // means success; any other status is passed on with the reply's message.
                        if (consumeCallback != null) {
                            if (status == 200) {
                                consumeCallback.onSuccess();
                            } else {
                                // A failed reply without a message field throws inside the try, so
                                // no callback fires for it.
                                consumeCallback.onFailed(String.valueOf(status), jsonObjectResponse.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase consume onReqFailed\n" + errorMsg);
                    if (consumeCallback != null) {
                        consumeCallback.onFailed("404", errorMsg);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/cost", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 获取服务器中当前用户的订单列表, 以 {"data": [...]} 的形式返回给游戏客户端
    * */
    public static void queryOrder(Activity context, final LeyoQueryOrderCallback callback) {
        // Whenever a callback is made, the caller gets the data wrapper and never an error code.
        // No login, a non-200 reply and a transport error all yield an empty array, so an empty
        // list alone does not prove the user has no orders.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder: user do not login");
            if (callback != null) {
                callback.onResult("{\"data\":[]}");
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            // The list is filtered by uid only; queryHistoryOrder also sends user_id.
            jsonObjectParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("queryOrder", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        JSONObject jsonObjectData = new JSONObject();
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            // The decrypted data must be a JSON array. An object or unreadable
                            // text throws here, and the callback is not called at all, unlike the
                            // other failure paths.
                            JSONArray jsonArray = new JSONArray(data);
                            jsonObjectData.put("data", jsonArray);
                            if (callback != null) {
                                callback.onResult(jsonObjectData.toString());
                            }
                        } else {
                            jsonObjectData.put("data", new JSONArray());
                            if (callback != null) {
                                callback.onResult(jsonObjectData.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder onReqFailed\n" + errorMsg);
                    // JSONObject.put declares JSONException, so even building the fixed empty
                    // reply needs its own try.
                    try {
                        JSONObject jsonObjectData = new JSONObject();
                        jsonObjectData.put("data", new JSONArray());
                        if (callback != null) {
                            callback.onResult(jsonObjectData.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.payment/queryOrder", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取订单列表
     *
     * @param context  上下文
     * @param callback 回调结果
     */
    public static void queryHistoryOrder(Activity context, final LeyoHistoryOrderCallback callback) {
        // Sends both uid and the login user id. The decrypted array goes to onSuccess as a
        // JSONArray rather than a string, and failures use the -2, 404 and outer-status codes.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoGameServerPurchase queryHistoryOrder: user do not login");
            if (callback != null) {
                callback.onFailed("-2", "user not login");
            }
            return;
        }
        try {
            //请求参数
            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObjectParams.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId());
            String aesKey = LeyoHttpParams.getAesKey();
            String iv = LeyoHttpParams.getIv();
            //请求头参数
            HashMap<String, String> headerMap = LeyoHttpParams.getHeaders("queryHistoryOrder", aesKey, iv);
            //请求体参数
            String postData = LeyoHttpParams.getBody(jsonObjectParams.toString(), aesKey, iv);

            NetManager.ReqCallBack<String> requestCallBack = new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoGameServerPurchase queryHistoryOrder onReqSuccess\n" + result);
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(result);
                        int status = jsonObjectResponse.getInt("status");
                        if (status == 200) {
                            String data = LeyoHttpParams.decryptData(jsonObjectResponse, aesKey, iv);
                            // The decrypted data must parse as a JSON array; otherwise the catch
                            // only prints it and neither callback method runs.
                            JSONArray dataJSONArray = new JSONArray(data);
                            if (callback != null) {
                                callback.onSuccess(dataJSONArray);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(String.valueOf(status), jsonObjectResponse.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase queryHistoryOrder onReqFailed\n" + errorMsg);
                    if (callback != null) {
                        callback.onFailed("404", errorMsg);
                    }
                }
            };
            NetManager.getInstance(context).doPostWithJson("https://data.game-server.example/api/v2.User/order_history", postData, headerMap, requestCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
