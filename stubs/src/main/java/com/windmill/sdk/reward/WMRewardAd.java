// Stand-in for the WindMill (ToBid) ads SDK: a rewarded video. loadAd makes it ready; show plays it
// through at once (start, end, reward, close); every event reaches the listener on the main looper.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

/**
 * A rewarded video for one placement.
 */
public class WMRewardAd {
    /** eCPM every stand-in ad reports, in cents. */
    public static final String ECPM = "1250";
    /** Network name every stand-in ad reports. */
    public static final String NETWORK_NAME = "windmill";
    private static final String TAG = "WindMillStandIn";
    private static int sShown = 0;

    private final WMRewardAdRequest request;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WMRewardAdListener listener;
    private boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the video: ready and onVideoAdLoadSuccess, or onVideoAdLoadError without a placement id.
     */
    public void loadAd() {
        final String placementId = request.placementId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onVideoAdLoadError(new WindMillError(-1, "empty placement id"), placementId);
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Plays the loaded video to its end and rewards it; not ready afterwards.
     *
     * @param options extra options; the stand-in has none
     */
    public void show(Activity activity, Map<String, String> options) {
        final String placementId = request.placementId;
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoAdPlayError(new WindMillError(-1, "ad not ready"), placementId);
                    }
                }
            });
            return;
        }
        ready = false;
        final AdInfo adInfo = new AdInfo(ECPM, NETWORK_NAME, placementId + "-" + (++sShown));
        Log.i(TAG, "show " + adInfo.getAdid() + " for user " + request.userId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onVideoAdPlayStart(adInfo);
                listener.onVideoAdPlayEnd(adInfo);
                listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
                listener.onVideoAdClosed(adInfo);
            }
        });
    }
}
