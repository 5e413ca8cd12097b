/*
 * Turns a resource name into its int id at run time through Resources.getIdentifier, searching
 * only the app's own package.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;

/**
 * Looks up resources by name in the app's package.
 */
public class ResourceUtil {

    /**
     * @return the id resource with this name, or 0 when the app has none
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
