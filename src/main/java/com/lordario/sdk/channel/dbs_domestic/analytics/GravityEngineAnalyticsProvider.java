/*
 * Sends analytics to the GravityEngine SDK. init configures device-ID collection and starts the
 * SDK, then calls initialize until one call has succeeded. The isInitialized flag, set only in
 * that success callback, gates every other method, so events sent before success are dropped, not
 * queued. Event and property payloads arrive as JSON text and are parsed here; a parse failure is
 * printed and that call sends nothing.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

import android.app.Activity;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;

import com.lordario.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class GravityEngineAnalyticsProvider implements IAnalyticsProvider {
    /**
     * Becomes true only in initialize's onSuccess; until then every tracking method returns early,
     * and afterwards init skips calling initialize again.
     */
    private boolean isInitialized = false;

    private GravityEngineSDK gravityEngineSDKInstance;
    @Override
    public void init(Activity activity, AnalyticsInitConfig analyticsInitConfig) {
        String accessToken = analyticsInitConfig.accessToken;
        String channel = analyticsInitConfig.channel;
        LogUtils.log("gravity engine start initialize, channel = " + channel);

        GEConfig geConfig = GEConfig.getInstance(activity, accessToken);
        geConfig.enableAndroidId(true);
        geConfig.enableOAID(true);
        geConfig.enableIMEI(true);
        geConfig.enableMAC(true);
        // Client ID preference: OAID first, then Android ID.
        geConfig.setClientIdPriorityOrder(new ArrayList<>(Arrays.asList(
                GEConfig.ClientIdType.CLIENTID_OAID,
                GEConfig.ClientIdType.CLIENTID_ANDROID_ID)));

        // Runs on every init call and replaces the instance even after a successful initialize;
        // only the initialize step below is skipped.
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);

        if (isInitialized) {
            return;
        }

        // Receives the access token and channel from the config, with empty strings for the two
        // arguments in between.
        gravityEngineSDKInstance.initialize(accessToken, "", "", channel, new InitializeCallback() {
            @Override
            public void onFailed(String msg, JSONObject ext) {
                LogUtils.log("gravity engine initialize failed, error: " + msg);
            }

            @Override
            public void onSuccess(JSONObject response, JSONObject ext) {
                LogUtils.log("gravity engine initialize success, response: " + response.toString());
                isInitialized = true;
            }
        }, false);
    }

    @Override
    public void track(String eventName, String eventProperties) {
        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start track, event: " + eventName + ", properties: " + eventProperties);
        try {
            // Null or empty properties use the no-properties overload; otherwise the text must be
            // a JSON object such as {"level":3}, or the parse exception is printed and nothing is
            // sent.
            if (eventProperties != null && !eventProperties.equals("")) {
                JSONObject propertiesJSONObject = new JSONObject(eventProperties);
                gravityEngineSDKInstance.track(eventName, propertiesJSONObject);
            } else {
                gravityEngineSDKInstance.track(eventName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start timeEvent, event: " + eventName);
        gravityEngineSDKInstance.timeEvent(eventName);
    }

    @Override
    public void setAccountId(String accountId) {}

    @Override
    public void setSuperProperties(String eventProperties) {
        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start setSuperProperties, properties: " + eventProperties);
        try {
            // Unlike track, an empty string is not special-cased; it fails to parse, the exception
            // is caught and nothing is sent.
            JSONObject properties = new JSONObject(eventProperties);

            gravityEngineSDKInstance.setSuperProperties(properties);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserProperties(String type, String eventProperties) {
        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start setUserProperties, type: " + type + ", properties: " + eventProperties);
        try {
            JSONObject properties = new JSONObject(eventProperties);

            // Only "userSet", "userAdd" (sent as user_append) and "userSetOnce" send anything; any
            // other type parses the JSON and then does nothing, and a null type throws in the
            // switch and is caught.
            switch (type) {
                case "userSet":
                    gravityEngineSDKInstance.user_set(properties);
                    break;
                case "userAdd":
                    gravityEngineSDKInstance.user_append(properties);
                    break;
                case "userSetOnce":
                    gravityEngineSDKInstance.user_setOnce(properties);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackRegisterEvent() {
        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start track register event");
        gravityEngineSDKInstance.trackRegisterEvent();
    }

    @Override
    public void trackPayEvent(AnalyticsPayConfig analyticsPayConfig) {
        // Fields are read before the initialization check, so the config must be non-null even
        // when the call would return early.
        int payAmount = analyticsPayConfig.payAmount;
        String payType = analyticsPayConfig.payType;
        String orderId = analyticsPayConfig.orderId;
        String payReason = analyticsPayConfig.payReason;
        String payMethod = analyticsPayConfig.payMethod;

        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start track pay event, payAmount: " + payAmount + ", payType: " + payType + ", orderId: " + orderId + ", payReason: " + payReason + ", payMethod: " + payMethod);
        gravityEngineSDKInstance.trackPayEvent(payAmount, payType, orderId, payReason, payMethod);
    }

    @Override
    public void trackAdShowEvent(AnalyticsAdsConfig analyticsAdsConfig) {
        String adUnionType = analyticsAdsConfig.adUnionType;
        String adPlacementId = analyticsAdsConfig.adPlacementId;
        String adSourceId = analyticsAdsConfig.adSourceId;
        String adType = analyticsAdsConfig.adType;
        String adnType = analyticsAdsConfig.adnType;
        float eCpm = analyticsAdsConfig.eCpm;

        if (gravityEngineSDKInstance == null || !isInitialized) {
            return;
        }

        LogUtils.log("gravity engine start track ad show event, adUnionType: " + adUnionType + ", adPlacementId: " + adPlacementId + ", adSourceId: " + adSourceId + ", adType: " + adType + ", adnType: " + adnType + ", eCpm: " + eCpm);
        // eCpm is sent as a float, e.g. 12.5 for an ad eCPM string of "1250" from the rewarded-ad
        // provider.
        gravityEngineSDKInstance.trackAdShowEvent(adUnionType, adPlacementId, adSourceId, adType, adnType, eCpm);
    }
}
