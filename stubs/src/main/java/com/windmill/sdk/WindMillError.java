// Stand-in for the WindMill (ToBid) ads SDK: an error handed to WMRewardAdListener.
package com.windmill.sdk;

/**
 * An ad error.
 */
public class WindMillError {
    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
