package com.taldevo.nimbusnote.material.v3.utils;

import android.content.Context;
import android.os.Build;

/**
 * The 3.x screens' device checks: the current app's DeviceUtils, plus the two it no longer has.
 */
public class DeviceUtils extends co.lorretia.core.utils.DeviceUtils {

    public static boolean isJellyBeanV17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * A screen whose smallest side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
