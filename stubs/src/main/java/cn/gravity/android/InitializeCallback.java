// Stand-in for the GravityEngine SDK: hears the result of GravityEngineSDK.initialize.
package cn.gravity.android;

import org.json.JSONObject;

/**
 * Initialisation callback.
 */
public interface InitializeCallback {
    void onFailed(String msg, JSONObject ext);

    void onSuccess(JSONObject response, JSONObject ext);
}
