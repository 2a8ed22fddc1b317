/*
 * Static helpers that report on the running device: API-level checks, display density and
 * dp-to-pixel conversion, screen size and rotation, screen-class flags read from boolean
 * resources, the status bar color and the app's version name. The methods share no state. Some
 * read application resources through BaseBHApplication.resources(), others the system Resources or
 * a passed Context. The deprecated overloads take a Context and cast it to Activity, while their
 * replacements read Resources.getSystem().
 */
package ablack13.blackhole_core.utils;

import ablack13.blackhole_core.R;
import ablack13.blackhole_core.application.BaseBHApplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Utility class for device parameters
 */
public class DeviceUtils {


    /**
     * Sometimes required: KitKat V19 only
     */
    public static boolean isKitKatOnly() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Exact match: true only on API 26, unlike the >= checks around it.
     */
    public static boolean isOreoV26() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    /**
     * Sometimes required: KitKat V19 or higher
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Sometimes required: Pre-KitKat (V19)
     */
    public static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Sometimes required: Jelly bean V18 or higher
     */
    public static boolean isJellyBeanV18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * True on API 17 and every later level.
     */
    public static boolean isJellyBeanV17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Sometimes required: Pre-marshmallow V23
     */
    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Pre-Nougat version
     */
    public static boolean isPreNougat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Sometimes required: ICE CREAM V15 or lower
     */
    public static boolean isIceCreamSandvichV14_15() {
        // Compares with API 15, so API 15, API 14 and every older level return true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Display density of the application resources
     */
    public static float getDensity() {
        // Uses the application's resources, while the dp and screen-size helpers below use the
        // system ones.
        return BaseBHApplication.resources().getDisplayMetrics().density;
    }

    /**
     * Returns scaledDensity, which includes the user's font scale, so it can differ from
     * getDensity(); a null context gives 1.
     */
    @Deprecated
    public static float getDensity(Context context) {
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.scaledDensity;
        }
        return 1;
    }

    /**
     * Checks if we are in Lollipop or up
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if we are before Lollipop
     */
    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * A null context yields 0; otherwise the context must be an Activity, because it is cast to
     * reach the window.
     */
    @Deprecated
    public static int getRealPixelsFromDp(Context context, int dpPixels) {
        int pixels = 0;
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Adds 1 before truncating: 10 dp at density 1.5 gives (int) 16.0 = 16, and at density
            // 2.0 gives 21.
            pixels = (int) (dpPixels * displayMetrics.density + 1);
        }
        return pixels;
    }

    /**
     * Same formula without a Context, using the system display metrics: 4 dp at density 3.0 gives
     * 13.
     */
    public static int getRealPixelsFromDp(int dpPixels) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dpPixels * metrics.density + 1);
    }

    @Deprecated
    public static int[] getScreenSizeValues(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int[] sizes = new int[2];
        sizes[0] = width;
        sizes[1] = height;
        return sizes;
    }

    /**
     * Index 0 holds widthPixels and index 1 holds heightPixels of the system display metrics.
     */
    public static int[] getScreenSizeValues() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int[] sizes = new int[2];
        sizes[0] = width;
        sizes[1] = height;
        return sizes;
    }

    /**
     * Value of R.string.mode from whichever resource set the application resolves.
     */
    public static String getValuesMode() {
        return BaseBHApplication.resources().getString(R.string.mode);
    }

    /**
     * @return true if we have vertical orientation, false - horizontal
     */
    public static boolean isVerticalSreenOrientation(Context context) {
        // Decides from rotation alone: ROTATION_0 and ROTATION_180 count as vertical and every
        // other value as horizontal, regardless of the display's width and height.
        boolean isVerticalOrientation = false;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                isVerticalOrientation = true;
                break;
            case Surface.ROTATION_90:
                isVerticalOrientation = false;
                break;
            case Surface.ROTATION_180:
                isVerticalOrientation = true;
                break;
            default:
                isVerticalOrientation = false;
        }
        return isVerticalOrientation;
    }

    /**
     * Check the correct orientation for locking Activity rotation, also for devices with natural
     * landscape orientation
     *
     * @return flag for ActivityInfo.SCREEN_ORIENTATION
     */
    public static int getScreenOrientation(Activity activity) {
        // Combines rotation with the current display size so that devices whose natural
        // orientation is landscape still get the right lock value.
        int orientation;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // A wide display at rotation 0 or 180 means a naturally landscape device: 1280x800 at
            // ROTATION_0 gives LANDSCAPE, and at ROTATION_180 it gives REVERSE_LANDSCAPE. Equal
            // sides take the portrait branch.
            if (size.x > size.y) {
                orientation = rotation == Surface.ROTATION_0 ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                orientation = rotation == Surface.ROTATION_0 ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else {
            // At rotation 90 or 270 a wide display is a turned portrait device: 1920x1080 at
            // ROTATION_90 gives LANDSCAPE, and at ROTATION_270 it gives REVERSE_LANDSCAPE.
            if (size.x > size.y) {
                orientation = rotation == Surface.ROTATION_90 ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                // A tall display here is a turned landscape device, so ROTATION_90 maps to
                // REVERSE_PORTRAIT and ROTATION_270 maps to PORTRAIT.
                orientation = rotation == Surface.ROTATION_90 ?
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        return orientation;
    }

    /**
     * Checks if the device has 'large' screen
     *
     * @return true if the device has 'large' screen, false otherwise
     */
    public static boolean isLargeScreen(Context context) {
        // False for a null context; otherwise the flag is the R.bool.isLargeScreen resource value.
        return context != null && context.getResources().getBoolean(R.bool.isLargeScreen);
    }

    /**
     * Same pattern as isLargeScreen, reading R.bool.isExtraLargeScreen instead.
     */
    public static boolean isExtraLargeScreen(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.isExtraLargeScreen);
    }

    /**
     * Reads the "isSmart" boolean resource
     */
    public static boolean isSmartScreen(Context context) {
        // A null context gives false without reading the resource.
        return context != null && context.getResources().getBoolean(R.bool.isSmart);
    }

    /**
     * Applies only on Lollipop or higher
     */
    public static void setStatusBarColor(Context context, int statusBarColor) {
        // statusBarColor is a color resource id resolved with getColor, and context must be an
        // Activity to reach its window.
        if (isLollipop()) {
            ((Activity) context).getWindow().setStatusBarColor(context.getResources().getColor(statusBarColor));
        }
    }

    /**
     * Get application version name
     */
    public static String getVersionName(Context context) {
        // Stays null if the package manager cannot find this package; the exception is only
        // printed.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
