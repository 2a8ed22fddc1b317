/*
 * Static helpers that report whether the device's API level is at least KitKat or at least
 * Lollipop.
 */
package com.taldevo.nimbusnote.utils;

import android.os.Build;

@Deprecated
public class SysVersion {

    @Deprecated
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    @Deprecated
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
