/*
 * Holds the game Activity for the whole process. A lazily made singleton keeps a WeakReference:
 * setCurrentActivity replaces it and getCurrentActivity reads it. ContextUtils and DeviceInfoUtils
 * use it.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game Activity that SdkManager.initSDK hands in; the channel posts every result to it.
 * Held weakly, so a finished Activity is not kept alive. getCurrentActivity returns null before
 * initSDK.
 */
public class ActivityUtils {

    /**
     * The field is volatile so the double-checked getInstance never publishes a half-built object
     * to another thread.
     */
    private static volatile ActivityUtils instance;
    private WeakReference<Activity> currentActivity;

    private ActivityUtils() {}

    public static ActivityUtils getInstance() {
        if (instance == null) {
            synchronized (ActivityUtils.class) {
                if (instance == null) {
                    instance = new ActivityUtils();
                }
            }
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        // The reference is copied into a local so a concurrent setCurrentActivity cannot swap it
        // between the null check and get().
        WeakReference<Activity> ref = currentActivity;
        return ref == null ? null : ref.get();
    }
}
