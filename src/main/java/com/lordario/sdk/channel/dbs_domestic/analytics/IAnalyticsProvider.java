/*
 * Contract for analytics backends; AnalyticsProviderFactory hands out one implementation, a no-op
 * or a fan-out composite. Property arguments are JSON text.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

import android.app.Activity;

public interface IAnalyticsProvider {
    void init(Activity activity, AnalyticsInitConfig analyticsInitConfig);

    void track(String eventName, String eventProperties);

    void timeEvent(String eventName);

    void setAccountId(String accountId);

    void setSuperProperties(String eventProperties);

    /**
     * GravityEngineAnalyticsProvider recognizes the types "userSet", "userAdd" and "userSetOnce".
     */
    void setUserProperties(String userPropertiesType, String eventProperties);

    void trackRegisterEvent();

    void trackPayEvent(AnalyticsPayConfig analyticsPayConfig);

    void trackAdShowEvent(AnalyticsAdsConfig analyticsAdsConfig);
}
