/*
 * Implements the rewarded-ad contract on the WindMill SDK. initSDK stores the unit ID and
 * activity, configures the shared SDK and starts it; only after init succeeds is the WMRewardAd
 * built, its listener attached and the first load issued. playRewardAd stores the caller's
 * listener in mCallback, which every SDK event is forwarded to, then either shows a ready ad or
 * starts another load. Closing an ad triggers a reload, and a reward also reports the converted
 * eCPM to analytics and tracking.
 */
package com.lordario.sdk.channel.dbs_domestic.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsAdsConfig;
import com.lordario.sdk.channel.dbs_domestic.analytics.AnalyticsProviderFactory;
import com.lordario.sdk.framework.utils.LogUtils;
import com.vellalia.sdk.core.tracking.LeyoTracking;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

final class SigmobTobidRewardProvider implements IRewardAdProvider {
    /**
     * Stays null until SDK init succeeds; until then loadRewardAd does nothing, isRewardAdReady
     * returns false and playRewardAd only calls the no-op load.
     */
    private WMRewardAd rewardVideoAd;
    private String rewardAdUnitId;
    private Activity mActivity;
    /**
     * Replaced on each playRewardAd call, so SDK events go to the most recently supplied listener;
     * while it is null, events are only logged.
     */
    private PlayRewardAdListener mCallback;

    @Override
    public void initSDK(Activity activity, RewardAdInitConfig rewardAdInitConfig) {
        String appId = rewardAdInitConfig.sigmobAppId;
        String rewardAdUnitId = rewardAdInitConfig.sigmobRewardAdUnitId;
        boolean isDebug = rewardAdInitConfig.isDebug;
        LogUtils.log("start sigmobTobid initialize, appId: " + appId + ", rewardAdUnitId: " + rewardAdUnitId);

        // Saved before startWithAppId because the init success callback builds the ad object from
        // these two fields.
        this.rewardAdUnitId = rewardAdUnitId;
        this.mActivity = activity;

        WindMillAd windMillAd = WindMillAd.sharedAds();
        windMillAd.setAdult(true);
        windMillAd.setPersonalizedAdvertisingOn(true);
        windMillAd.setDebugEnable(isDebug);

        windMillAd.startWithAppId(activity, appId, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitSuccess() {
                LogUtils.log("sigmobTobid initialize success");
                // Order matters: setRewardedAdListener creates rewardVideoAd, and loadRewardAd
                // does nothing while that field is null.
                setRewardedAdListener();
                loadRewardAd();
            }

            @Override
            public void onInitFailed(int errorCode, String errorMessage) {
                LogUtils.log("sigmobTobid initialize failed, errorCode: " + errorCode + ", errorMsg: " + errorMessage);
            }
        });
    }

    private void setRewardedAdListener() {
        // A request is built on every call but used only when no ad object exists yet; an existing
        // WMRewardAd keeps its first request.
        WMRewardAdRequest adRequest = new WMRewardAdRequest(rewardAdUnitId, "", null);
        if (rewardVideoAd == null) {
            rewardVideoAd = new WMRewardAd(mActivity, adRequest);
        }

        rewardVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                LogUtils.log("sigmobTobid load ad success");
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                // Load failures, including background reloads after a close, reach the last play
                // listener as onVideoError.
                LogUtils.log("sigmobTobid load ad failed, error: " + windMillError.getMessage());
                if (mCallback != null) {
                    mCallback.onVideoError();
                }
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                LogUtils.log("sigmobTobid play ad start");
                if (mCallback != null) {
                    mCallback.onAdShow();
                }
            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String placementId) {
                LogUtils.log("sigmobTobid play ad failed, error: " + windMillError.getMessage());
                if (mCallback != null) {
                    mCallback.onVideoError();
                }
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                LogUtils.log("sigmobTobid play ad end");
                if (mCallback != null) {
                    mCallback.onVideoComplete();
                }
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                LogUtils.log("sigmobTobid play ad clicked");
                if (mCallback != null) {
                    mCallback.onAdVideoBarClick();
                }
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                LogUtils.log("sigmobTobid ad closed");
                if (mCallback != null) {
                    mCallback.onAdClose();
                }

                // Reloading after close means the next playRewardAd can normally find a ready ad
                // without waiting.
                loadRewardAd();
            }

            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                boolean isReward = rewardInfo.isReward();
                String ecpm = adInfo.geteCPM();
                // An empty eCPM becomes "0"; otherwise the value is divided by 100, e.g. "1250"
                // becomes "12.5", and that string is what the listener, analytics and tracking all
                // receive.
                if (TextUtils.isEmpty(ecpm)) {
                    ecpm = "0";
                } else {
                    ecpm = String.valueOf(Double.parseDouble(ecpm) / 100.0);
                }
                String adnName = adInfo.getNetworkName();
                String adId = adInfo.getAdid();
                LogUtils.log("sigmobTobid reward arrived, isRewardValid: " + isReward + ", eCpm: " + ecpm + ", adnName: " + adnName + ", adId: " + adId);
                if (mCallback != null) {
                    mCallback.onRewardArrived(isReward, ecpm, adnName, adId);
                }

                // ecpm is "0" or a String.valueOf(double) result here, so it parses back to a
                // float; adType is fixed to "reward" and the first three fields are empty.
                AnalyticsAdsConfig analyticsAdsConfig = AnalyticsAdsConfig.create("", "", "", "reward", adInfo.getNetworkName(), Float.parseFloat(ecpm));
                AnalyticsProviderFactory.create().trackAdShowEvent(analyticsAdsConfig);
                LeyoTracking.getInstance().adLogEvent(adId, adnName, ecpm);
            }
        });
    }

    @Override
    public void loadRewardAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }
    }

    @Override
    public boolean isRewardAdReady() {
        return rewardVideoAd != null && rewardVideoAd.isReady();
    }

    @Override
    public void playRewardAd(PlayRewardAdListener playRewardAdListener) {
        this.mCallback = playRewardAdListener;
        LogUtils.log("sigmobTobid start play ad");
        // When nothing is ready the call only starts a load and shows nothing; the caller must
        // call again later, and a failed load reaches the listener as onVideoError.
        if (rewardVideoAd != null && rewardVideoAd.isReady()) {
            rewardVideoAd.show(mActivity, null);
        } else {
            loadRewardAd();
        }
    }

    @Override
    public void showToolsView() {
        // do nothing
    }
}
