// Stand-in for the WeChat OpenSDK: base of the answers IWXAPI.handleIntent reads from the WeChat app's Intent.
package com.tencent.mm.opensdk.modelbase;

/**
 * An answer from the WeChat app.
 */
public abstract class BaseResp {
    /** Result code (IWXAPI.EXTRA_ERR_CODE); ErrCode.ERR_OK means success. */
    public int errCode;
    /** Error text (IWXAPI.EXTRA_ERR_STR), often null. */
    public String errStr;

    /**
     * @return the command type (ConstantsAPI) this answers
     */
    public abstract int getType();

    /**
     * Result codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }
}
