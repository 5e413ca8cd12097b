// Stand-in for the WeChat OpenSDK: command types of requests and answers (the EXTRA_TYPE extra of IWXAPI).
package com.tencent.mm.opensdk.constants;

/**
 * Command types that requests and answers carry.
 */
public final class ConstantsAPI {
    /** Sign-in (SendAuth). */
    public static final int COMMAND_SENDAUTH = 1;
    /** Share (SendMessageToWX). */
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    /** Payment (PayReq). */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
