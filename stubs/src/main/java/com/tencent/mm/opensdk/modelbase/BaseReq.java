// Stand-in for the WeChat OpenSDK: base of the requests sent to the WeChat app through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
    /** Caller's id for this request; sent as IWXAPI.EXTRA_TRANSACTION. */
    public String transaction;
}
