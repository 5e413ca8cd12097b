/*
 * Channel-side operations for setup, real-name and anti-addiction checks, analytics, reward ads,
 * sharing and device helpers. Most calls return nothing and answer through an SdkManager listener.
 * Only isRewardAdReady and getDeviceId reply directly to the caller.
 */
package com.lordario.sdk.framework.base;

import android.app.Activity;

/**
 * The sdk component of a channel: init, real name, analytics, reward ads and device helpers.
 * Results go to the matching SdkManager listener.
 */
public interface ISdkBase {

    void init(Activity activity, boolean isDebug);

    void getCommonConfigs();

    void checkRealName();

    void realNameApi(String realName, String idCard);

    void getAntiAddiction();

    void showPrivacyView();

    void track(String eventName, String properties);

    void timeEvent(String eventName);

    void setAccountId(String accountId);

    void setUserProperties(String properties, String type);

    void setSuperProperties(String properties);

    void loadRewardAd();

    void showCsjToolsView();

    /**
     * Answers at once rather than through a listener, so the game can check this before calling
     * playRewardAd.
     */
    boolean isRewardAdReady();

    void playRewardAd();

    void enterBackground();

    void enterForeground();

    String getDeviceId();

    void saveToAlbum(byte[] bytes);

    void openUrl(String url);

    void share(byte[] screenShotBytes, int shareChannel, String shareUrl);

    void getSocialList();
}
