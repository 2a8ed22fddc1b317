/*
 * Picks activity themes from the dark-theme flag stored in BHAppConf and switches that flag,
 * restarting from a launcher activity when a switch needs every screen redrawn. Every method that
 * reads or writes the flag needs BHAppConf.init to have run.
 */
package co.lorretia.core.utils;

import android.app.Activity;
import android.content.Intent;

import co.lorretia.core.R;

public class ThemeUtils {

    public static void initTranslucentTheme(Activity activity) {
        initTheme(activity, R.style.Theme_NimbusNote_Light_Material_DrawerPanel_Transparent, R.style.Theme_NimbusNote_Dark_Material_DrawerPanel_Transparent);
    }

    public static void initNoTranslucentTheme(Activity activity) {
        initTheme(activity, R.style.Theme_NimbusNote_Light_Material, R.style.Theme_NimbusNote_Dark_Material);
    }

    /**
     * Activity.setTheme affects only views inflated afterwards, so this must run before the
     * content view is set for the theme to apply.
     */
    public static void initTheme(Activity activity, int lightTheme, int darkTheme) {
        if (isDarkTheme()) {
            activity.setTheme(darkTheme);
        } else {
            activity.setTheme(lightTheme);
        }
    }

    /**
     * @return true if theme was changed
     */
    public static boolean setTheme(Activity activity, boolean isDarkTheme, Class launcherActivityClass) {
        // Returns false and does nothing when the requested theme is already the stored one.
        if (isDarkTheme() == isDarkTheme) {
            return false;
        } else {
            BHAppConf.get().setAppTheme(isDarkTheme);
            restartApp(activity, launcherActivityClass);
            return true;
        }
    }

    /**
     * Stores the theme only; the caller restarts the screens so they draw in it.
     */
    public static void setTheme(boolean isDarkTheme) {
        BHAppConf.get().setAppTheme(isDarkTheme);
    }

    /**
     * Ignores the stored preference and applies the given flag to this activity only.
     */
    public static void initManualThemeForCurrentActivityOnly(Activity activity, boolean isDarkTheme, int lightTheme, int darkTheme) {
        if (isDarkTheme) {
            activity.setTheme(darkTheme);
        } else {
            activity.setTheme(lightTheme);
        }
    }

    public static boolean isDarkTheme() {
        return BHAppConf.get().isAppThemeDark();
    }


    /**
     * Maps the stored flag to the matching MaterialDialogs theme.
     */
    public static com.afollestad.materialdialogs.Theme getMaterialDialogTheme() {
        if (BHAppConf.get().isAppThemeDark()) {
            return com.afollestad.materialdialogs.Theme.DARK;
        } else {
            return com.afollestad.materialdialogs.Theme.LIGHT;
        }
    }

    private static void restartApp(Activity activity, Class launcherActivityClass) {

        Intent intent = new Intent(activity, launcherActivityClass);

        // CLEAR_TOP with NEW_TASK starts the launcher activity and clears any activities above an
        // existing instance of it; the fade animations replace the default transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

}
