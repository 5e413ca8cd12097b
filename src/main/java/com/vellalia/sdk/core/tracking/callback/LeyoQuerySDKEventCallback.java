/*
 * Callback for a query that reports either a result string or a failure code with a message.
 */
package com.vellalia.sdk.core.tracking.callback;

public interface LeyoQuerySDKEventCallback {
	void onSuccess(String list);
	void onFailed(String code, String message);
}
