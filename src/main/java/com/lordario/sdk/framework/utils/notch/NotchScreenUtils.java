/*
 * Answers notch questions for a window through getDisplayCutout. That method returns null before
 * Android 9, for a null window, or when the decor view has no root insets. Both public methods
 * treat that null as no notch.
 */
package com.lordario.sdk.framework.utils.notch;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Notch (display cutout) queries on a window, through the platform DisplayCutout (Android 9+).
 * The window must be attached, otherwise there are no insets and the answer is no notch.
 */
public class NotchScreenUtils {

    private static volatile NotchScreenUtils instance;

    private NotchScreenUtils() {}

    public static NotchScreenUtils getInstance() {
        if (instance == null) {
            synchronized (NotchScreenUtils.class) {
                if (instance == null) {
                    instance = new NotchScreenUtils();
                }
            }
        }
        return instance;
    }

    public boolean isNotchScreen(Window window) {
        DisplayCutout cutout = getDisplayCutout(window);
        // A cutout object can exist with no bounding rects, so its presence alone does not count
        // as a notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * The cutout's inset from the top edge in px, or 0 without a notch.
     */
    public int getNotchScreenHeight(Window window) {
        DisplayCutout cutout = getDisplayCutout(window);
        // getSafeInsetTop covers only the top edge. A cutout on another edge gives 0 here while
        // isNotchScreen still returns true.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private DisplayCutout getDisplayCutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decorView = window.getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
