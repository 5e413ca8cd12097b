// Stand-in for the Weibo SDK: an error handed to WbShareCallback / WbAuthListener.onError.
package com.sina.weibo.sdk.common;

/**
 * An error with code, message and detail.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
