package co.lorretia.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import co.lorretia.core.R;
import co.lorretia.core.application.BaseBHApplication;

/**
 * Device parameters: API level checks, screen class (from the bool resources that the screen-size
 * qualifiers set), sizes in pixels and the status bar colour.
 */
public class DeviceUtils {

    public static boolean isKitKatOnly() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isIceCreamSandvichV14_15() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Oreo (API 26) or newer.
     */
    public static boolean isOreoV26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isOreo() {
        return isOreoV26();
    }

    public static boolean isPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Android apps on Chrome OS run on a device whose name carries "cheets".
     */
    public static boolean isChromeOS() {
        return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");
    }

    /**
     * Display density of the application resources.
     */
    public static float getDensity() {
        return BaseBHApplication.resources().getDisplayMetrics().density;
    }

    /**
     * Scaled density (density times the user's font scale) of the context's resources; 1 without a
     * context.
     */
    public static float getDensity(Context context) {
        if (context == null) return 1;
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getRealPixelsFromDp(int dpPixels) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dpPixels * metrics.density + 1);
    }

    public static int getRealPixelsFromDp(Context context, int dpPixels) {
        if (context == null) return 0;
        return (int) (dpPixels * context.getResources().getDisplayMetrics().density + 1);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenSizeValues() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int[] getScreenSizeValues(Context context) {
        if (context == null) return getScreenSizeValues();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Width and height of the part of the window not covered by system bars; the screen size when
     * the context has no window.
     */
    public static int[] getVisibleScreenRectSizeValues(Context context) {
        Activity activity = getActivity(context);
        if (activity != null && activity.getWindow() != null) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.width() > 0 && rect.height() > 0) {
                return new int[]{rect.width(), rect.height()};
            }
        }
        return getScreenSizeValues(context);
    }

    public static boolean isLargeScreen(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isLargeScreen);
    }

    public static boolean isExtraLargeScreen(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isExtraLargeScreen);
    }

    /**
     * A phone-sized screen.
     */
    public static boolean isSmartScreen(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isSmart);
    }

    /**
     * Sets the status bar of the context's activity to a colour resource. Callers also hand in a
     * resolved colour value (from a theme attribute); a value that names no resource is used as the
     * colour itself.
     */
    public static void setStatusBarColor(Context context, int colorResId) {
        Activity activity = getActivity(context);
        if (activity == null || !isLollipop()) return;
        int color;
        try {
            color = context.getResources().getColor(colorResId);
        } catch (Resources.NotFoundException e) {
            color = colorResId;
        }
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarResColor(Context context, int colorResId) {
        Activity activity = getActivity(context);
        if (activity == null || !isLollipop()) return;
        activity.getWindow().setStatusBarColor(context.getResources().getColor(colorResId));
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
