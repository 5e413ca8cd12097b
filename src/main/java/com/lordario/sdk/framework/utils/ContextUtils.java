/*
 * Supplies an application Context that is derived on every call from the current ActivityUtils
 * Activity. Nothing is cached, so it follows whichever Activity was set last.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;
import android.content.Context;

/**
 * App-wide Context for code that must not hold an Activity. Taken from the Activity that
 * ActivityUtils holds, so it is null until SdkManager.initSDK has run.
 */
public class ContextUtils {

    private static volatile ContextUtils instance;

    private ContextUtils() {}

    public static ContextUtils getInstance() {
        if (instance == null) {
            synchronized (ContextUtils.class) {
                if (instance == null) {
                    instance = new ContextUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The application context of the current Activity, or null when there is none yet.
     */
    public Context getCurrentContext() {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        // The application context outlives the Activity, so holding it does not keep a finished
        // Activity alive.
        return activity == null ? null : activity.getApplicationContext();
    }
}
