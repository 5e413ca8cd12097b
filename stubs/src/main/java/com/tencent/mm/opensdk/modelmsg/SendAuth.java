// Stand-in for the WeChat OpenSDK: the sign-in request and its answer.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat.
 */
public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Asks the user to authorise the app; sent with IWXAPI.EXTRA_SCOPE and IWXAPI.EXTRA_STATE.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * The answer; code and state come from IWXAPI.EXTRA_CODE and IWXAPI.EXTRA_STATE.
     */
    public static class Resp extends BaseResp {
        /** Authorisation code the server trades for the openid. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
