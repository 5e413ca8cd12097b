/*
 * Forwards the SDK's analytics calls to the TDAnalytics static API. init must run before any other
 * method, because it is the only place that configures TDAnalytics. Event and property data arrive
 * as JSON text and are parsed into JSONObject first. Parse errors and SDK exceptions are caught
 * and printed, so callers never see a failure. The register, pay and ad-show hooks are empty, so
 * those calls record nothing here.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

import android.app.Activity;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;

import com.lordario.sdk.framework.utils.LogUtils;

import org.json.JSONObject;

public final class ThinkingDataAnalyticsProvider implements IAnalyticsProvider {
    @Override
    public void init(Activity activity, AnalyticsInitConfig config) {
        // The app id and server URL from the caller's config pick the project and endpoint that
        // every later track, login or property call reports to.
        TDAnalytics.init(TDConfig.getInstance(activity, config.appId, config.serverUrl));
        // auto-track event type mask
        TDAnalytics.enableAutoTrack(51);
    }

    @Override
    public void setAccountId(String accountId) {
        // Events tracked after this call are attributed to the given account id.
        TDAnalytics.login(accountId);
    }

    @Override
    public void trackRegisterEvent() {
    }

    @Override
    public void track(String eventName, String data) {
        LogUtils.log("start track, event: " + eventName + ", properties: " + data);
        try {
            // Null or empty data uses the overload without properties. Any other text must be a
            // JSON object: "{\"level\":3}" tracks the property level=3, while "[1]" throws, is
            // printed below, and nothing is tracked.
            if (data != null && !data.equals("")) {
                final JSONObject properties = new JSONObject(data);
                TDAnalytics.track(eventName, properties);
            } else {
                TDAnalytics.track(eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPayEvent(AnalyticsPayConfig data) {
    }

    @Override
    public void trackAdShowEvent(AnalyticsAdsConfig data) {
    }

    @Override
    public void timeEvent(String eventName) {
        LogUtils.log("start timeEvent, event: " + eventName);
        // A null or empty name is logged and ignored, so no timer is started.
        if (eventName == null || eventName.equals("")) {
            LogUtils.log("timeEvent failed, eventName is null");
            return;
        }

        TDAnalytics.timeEvent(eventName);
    }

    @Override
    public void setSuperProperties(String data) {
        LogUtils.log("start setSuperProperties, properties: " + data);
        try {
            // Null or malformed data throws here and is caught below, leaving the super properties
            // unchanged.
            final JSONObject properties = new JSONObject(data);
            TDAnalytics.setSuperProperties(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserProperties(String type, String data) {
        LogUtils.log("start setUserProperties, type: " + type + ", properties: " + data);
        try {
            final JSONObject properties = new JSONObject(data);
            // The data is parsed before the type is checked, so bad JSON skips even a valid type.
            // Only these three strings have any effect; any other type does nothing, and a null
            // type throws in the switch and is caught below.
            switch (type) {
                case "userSet":
                    TDAnalytics.userSet(properties);
                    break;
                case "userSetOnce":
                    TDAnalytics.userSetOnce(properties);
                    break;
                case "userAdd":
                    TDAnalytics.userAdd(properties);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
