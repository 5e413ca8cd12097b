// Stand-in for the Douyin OpenSDK: the configuration given to DouYinOpenApiFactory.initConfig.
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

/**
 * SDK configuration: the app's client key.
 */
public class DouYinOpenSDKConfig {
    private final String clientKey;

    private DouYinOpenSDKConfig(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getClientKey() {
        return clientKey;
    }

    /**
     * Builds a configuration.
     */
    public static class Builder {
        private String clientKey;

        /**
         * The stand-in needs no application context; each API works with its own Activity.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(clientKey);
        }
    }
}
