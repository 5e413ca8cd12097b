// Stand-in for the WeChat OpenSDK: the payment request (its fields go out as IWXAPI.EXTRA_PAY_* extras).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Asks the WeChat app to pay a prepaid order. Whether it was paid is only known from the server.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
