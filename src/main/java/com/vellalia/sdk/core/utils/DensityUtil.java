/*
 * Converts between density-independent units and pixels using the display's scaledDensity, which
 * findScale rounds up to 1, 1.5, 2 or 3. Densities above 3 are used as they are. All four
 * conversions share that one factor and round by adding 0.5 before truncating.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;

/**
 * @Title: DensityUtil
 * @Description: 尺寸转换工具类
 */
public class DensityUtil {

    /**
     * 根据当前设备的分辨率，将dip转化为px
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = getScale(context);
        // Example: scaledDensity 2.625 rounds up to 3, so 10 dip gives 10 * 3 + 0.5 = 30.5,
        // truncated to 30 px.
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * 根据当前设备的分辨率，将px转化为dip
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = getScale(context);
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据当前设备的分辨率，将px转化为sp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        float scale = getScale(context);
        // Uses the same factor as px2dip, so sp and dip results are identical here.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据当前设备的分辨率，将sp转化为px
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        float scale = getScale(context);
        return (int) (spValue * scale + 0.5f);
    }


    private static float getScale(Context context) {
        // scaledDensity includes the user's font size setting, so the dip conversions follow it as
        // well.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return findScale(density);
    }

    private static float findScale(float density) {
        if(density <= 1) {
            density = 1;
        } else if(density <=1.5) {
            density = 1.5f;
        } else if(density <=2) {
            density = 2f;
        } else if(density <=3) {
            density = 3f;
        }
        return density;
    }
}
