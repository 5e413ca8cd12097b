// Stand-in for the ByteDance conversion SDK (a Kotlin object, hence INSTANCE): remembers that it was
// started (isInitialized) and logs it; sends nothing.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Conversion tracking start-up; must run before AppLog.init.
 */
public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private static final String TAG = "BDConvertStandIn";
    private boolean initialized;

    private BDConvert() {
    }

    public void init(Context context, Activity activity) {
        initialized = true;
        Log.i(TAG, "init, activity: " + activity);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
