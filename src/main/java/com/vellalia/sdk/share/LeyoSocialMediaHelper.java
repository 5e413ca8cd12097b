/*
 * A singleton that forwards requests to open a profile to LeyoXHS, passing either a deep link or a
 * user id with a fallback URL. initSDK only stores the Activity and rejects null. The two open
 * methods take their own Context and never read the stored Activity.
 */
package com.vellalia.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vellalia.sdk.share.platforms.LeyoXHS;

public class LeyoSocialMediaHelper {
    private static final String TAG = "LeyoGameSDK";
    private static LeyoSocialMediaHelper instance;
    private Activity mActivity;

    /**
     * Creates the instance on the first call and returns it on every later call.
     */
    public static LeyoSocialMediaHelper getInstance() {
        if (instance == null) {
            synchronized (LeyoSocialMediaHelper.class) {
                instance = new LeyoSocialMediaHelper();
            }
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "LeyoGameSDK------->>>>>>>>LeyoShare initSDK...........activity is null!");
            return;
        }
        mActivity = activity;
    }

    public void openXHSProfile(Context context, String deepLink) {
        LeyoXHS.getInstance().openXHSProfile(context, deepLink);
    }

    /**
     * The user id and fallback url are passed to LeyoXHS unchanged.
     */
    public void openXiaohongshuProfile(Context context, String userId, String fallbackUrl) {
        LeyoXHS.getInstance().openXiaohongshuProfile(context, userId, fallbackUrl);
    }
}
