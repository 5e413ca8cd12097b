/*
 * Plain data holder for one share platform entry, delivered in lists by the social list callback.
 * Its fields are public with no checks, and toString prints each of them by name.
 */
package com.vellalia.sdk.core.gameData.bean;

public class SharePlatformItem {
    public int social_media;
    public String copywriting_config;
    public String blocked_version;
    public String key;
    public String secret;

    @Override
    public String toString() {
        return "SharePlatformItem{" +
                "social_media=" + social_media +
                ", copywriting_config='" + copywriting_config + '\'' +
                ", blocked_version='" + blocked_version + '\'' +
                ", key='" + key + '\'' +
                ", secret='" + secret + '\'' +
                '}';
    }
}
