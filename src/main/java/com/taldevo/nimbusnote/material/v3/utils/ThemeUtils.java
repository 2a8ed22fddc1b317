/*
 * Chooses light or dark themes from the flag stored in AppConf and changes that flag. The init
 * methods call Activity.setTheme, which Android applies only to views inflated afterwards, so they
 * belong before the content view is set. setTheme(Activity, boolean) writes a changed flag and
 * starts MainActivity so new screens pick up the new theme.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.activities.MainActivity;
import com.taldevo.nimbusnote.utils.AppConf;

public class ThemeUtils {


    /**
     * Applies the transparent drawer panel theme variant.
     */
    public static void initTranslucentTheme(Activity activity) {
        initTheme(activity, R.style.Theme_NimbusNote_Light_Material_DrawerPanel_Transparent,
                R.style.Theme_NimbusNote_Dark_Material_DrawerPanel_Transparent);
    }

    /**
     * Applies the regular (non-transparent) theme variant.
     */
    public static void initNoTranslucentTheme(Activity activity) {
        initTheme(activity, R.style.Theme_NimbusNote_Light_Material, R.style.Theme_NimbusNote_Dark_Material);
    }

    /**
     * Init dark or light theme, based on reading from settings
     */
    public static void initTheme(Activity activity, int lightTheme, int darkTheme) {
        // Light or dark is read from AppConf on each call, so a changed flag affects activities
        // themed after the change.
        if (isDarkTheme()) {
            activity.setTheme(darkTheme);
        } else {
            activity.setTheme(lightTheme);
        }
    }

    /**
     * Returns true only when the requested value differs from the stored one. For example, with
     * dark stored, passing true writes nothing, skips the restart and returns false.
     */
    public static boolean setTheme(Activity activity, boolean isDarkTheme) {
        boolean isThemeChanged = false;
        if (isDarkTheme() != isDarkTheme) {
            // Written before the restart so the started MainActivity reads the new value through
            // isDarkTheme.
            AppConf.get().setAppTheme(isDarkTheme);
            restartApp(activity);
            isThemeChanged = true;
        }

        return isThemeChanged;
    }

    /**
     * Init manual theme for current activity only, based on the given flag
     */
    public static void initManualThemeForCurrentActivityOnly(Activity activity, boolean darkTheme, int lightTheme, int darkStyle) {
        if (darkTheme) {
            activity.setTheme(darkStyle);
        } else {
            activity.setTheme(lightTheme);
        }
    }

    public static boolean isDarkTheme() {
        return AppConf.get().isAppThemeDark();
    }

    public static Theme getMaterialDialogTheme() {
        // Derived from the same stored flag as isDarkTheme, so dialogs match the activity theme.
        return AppConf.get().isAppThemeDark() ? Theme.DARK : Theme.LIGHT;
    }

    private static void restartApp(Activity activity) {
        Intent mStartActivity = new Intent(activity, MainActivity.class);
        // CLEAR_TOP and NEW_TASK start MainActivity as a new task entry; the calling activity is
        // not finished here.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(mStartActivity);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

}
