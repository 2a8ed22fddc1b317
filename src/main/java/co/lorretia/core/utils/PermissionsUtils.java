/*
 * A stateless pass-through layer: each static method hands its arguments unchanged to the matching
 * PermissionsUtilsCompat method and returns what that gives.
 */
package co.lorretia.core.utils;

import android.app.Activity;

import co.lorretia.core.interaction.IPermission;

/**
 * The permission calls the screens use, carried out by {@link PermissionsUtilsCompat}.
 */
public class PermissionsUtils {

    /**
     * Adds no methods of its own; being a PermissionsUtilsCompat.Callback is what lets it go
     * straight into both requestAll overloads below.
     */
    public interface Callback extends PermissionsUtilsCompat.Callback {
    }

    public static void requestAll(Activity activity, Callback callback, String... permissions) {
        PermissionsUtilsCompat.requestAll(activity, callback, permissions);
    }

    public static void requestAll(Activity activity, Callback callback, IPermission... permissions) {
        PermissionsUtilsCompat.requestAll(activity, callback, permissions);
    }

    public static boolean isLocationPermissionsGranted() {
        return PermissionsUtilsCompat.isLocationPermissionsGranted();
    }
}
