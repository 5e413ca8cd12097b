// Stand-in for the WindMill (ToBid) ads SDK: start-up. startWithAppId succeeds for a non-empty app id
// (heard on the main looper); no ad network is contacted.
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * The ads SDK.
 */
public class WindMillAd {
    private static final String TAG = "WindMillStandIn";
    private static WindMillAd instance;
    private boolean adult;
    private boolean personalized;
    private boolean debug;

    public static WindMillAd sharedAds() {
        if (instance == null) {
            synchronized (WindMillAd.class) {
                instance = new WindMillAd();
            }
        }
        return instance;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalized = on;
    }

    public void setDebugEnable(boolean debug) {
        this.debug = debug;
    }

    /**
     * Starts the SDK; the listener hears onInitSuccess for a non-empty app id, else onInitFailed.
     */
    public void startWithAppId(Context context, final String appId, final WindMillAdInitListener listener) {
        Log.i(TAG, "startWithAppId " + appId + ", adult: " + adult + ", personalized: " + personalized + ", debug: " + debug);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    if (listener != null) {
                        listener.onInitFailed(-1, "empty app id");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /**
     * Start-up listener.
     */
    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }
}
