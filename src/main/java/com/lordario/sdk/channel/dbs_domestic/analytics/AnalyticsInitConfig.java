/*
 * Immutable analytics startup settings passed to each provider's init.
 */
package com.lordario.sdk.channel.dbs_domestic.analytics;

public final class AnalyticsInitConfig {
    public final String appId;
    public final String channel;
    public final String serverUrl;
    public final String accessToken;
    public final boolean isDebug;
    /**
     * Parameter order differs from field order: serverUrl and accessToken come before isDebug, and
     * channel is last; GravityEngineAnalyticsProvider reads only accessToken and channel.
     */
    private AnalyticsInitConfig(String appId, String serverUrl, String accessToken, boolean isDebug, String channel) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.accessToken = accessToken;
        this.isDebug = isDebug;
        this.channel = channel;
    }

    public static AnalyticsInitConfig create(String appId, String serverUrl, String accessToken, boolean isDebug, String channel) {
        return new AnalyticsInitConfig(appId, serverUrl, accessToken, isDebug, channel);
    }
}
