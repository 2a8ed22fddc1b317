/*
 * Checks and requests Android runtime permissions, reporting everything as granted on devices
 * before Marshmallow. isPermissionsGranted sums the platform check results, and the is*Granted
 * wrappers apply it to fixed permission sets. requestAll expands PERMISSION values into permission
 * strings and requests them through RxPermissions. When every answer is in, it reports once to a
 * Callback. Exceptions are logged to Crashlytics instead of thrown.
 */
package com.taldevo.nimbusnote.utils;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.utils.BuiltInConverter;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ADD_VOICEMAIL;
import static android.Manifest.permission.BODY_SENSORS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_MMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.RECEIVE_WAP_PUSH;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.USE_SIP;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionsUtilsCompat {

    /**
     * Relies on PERMISSION_GRANTED being 0 and PERMISSION_DENIED being -1, so the sum stays 0 only
     * if all are granted. For example, one granted and one denied gives 0 + -1 = -1, which returns
     * false. An empty argument list sums to 0 and returns true. Any exception sets the sum to 1,
     * which returns false.
     */
    public static boolean isPermissionsGranted(final String... permissions) {
        int isGranted = 0;

        try {
            // Before Marshmallow, permissions are granted at install time, so no runtime check is
            // made.
            if (DeviceUtils.isPreMarshmallow()) {
                return true;
            }

            for (final String permission : permissions) {
                int permissionRes = App.getGlobalAppContext().checkCallingOrSelfPermission(permission);
                isGranted += permissionRes;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            isGranted = 1;
        }

        return isGranted == 0;
    }

    /**
     * Returns true only when both storage permissions are granted.
     */
    public static boolean isExternalStoragePermissionsGranted() {
        return isPermissionsGranted(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isReadCalendarPermissionGranted() {
        return isPermissionsGranted(READ_CALENDAR);
    }

    public static boolean isWriteCalendarPermissionGranted() {
        return isPermissionsGranted(WRITE_CALENDAR);
    }

    public static boolean isCameraPermissionGranted() {
        return isPermissionsGranted(CAMERA);
    }

    public static boolean isReadContactsPermissionGranted() {
        return isPermissionsGranted(READ_CONTACTS);
    }

    public static boolean isWriteContactsPermissionGranted() {
        return isPermissionsGranted(WRITE_CONTACTS);
    }

    public static boolean isGetAccountPermissionGranted() {
        return isPermissionsGranted(GET_ACCOUNTS);
    }

    /**
     * Requires both fine and coarse location, not just one of them.
     */
    public static boolean isLocationPermissionsGranted() {
        return isPermissionsGranted(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    public static boolean isMicrophonePermissionGranted() {
        return isPermissionsGranted(RECORD_AUDIO);
    }

    public static boolean isPhoneReadPhoneStatePermissionGranted() {
        return isPermissionsGranted(READ_PHONE_STATE);
    }

    public static boolean isPhoneCallPhonePermissionGranted() {
        return isPermissionsGranted(CALL_PHONE);
    }

    public static boolean isPhoneReadCallLogPermissionGranted() {
        return isPermissionsGranted(READ_CALL_LOG);
    }

    public static boolean isPhoneWriteCallLogPermissionGranted() {
        return isPermissionsGranted(WRITE_CALL_LOG);
    }

    public static boolean isPhoneAddVoicemailPermissionGranted() {
        return isPermissionsGranted(ADD_VOICEMAIL);
    }

    public static boolean isPhoneUseSipPermissionGranted() {
        return isPermissionsGranted(USE_SIP);
    }

    public static boolean isPhoneProcessOutgoinCallsPermissionGranted() {
        return isPermissionsGranted(PROCESS_OUTGOING_CALLS);
    }

    /**
     * The annotation only tells lint the method targets Lollipop; it adds no runtime version
     * check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSensorsPermissionsGranted() {
        return isPermissionsGranted(BODY_SENSORS);
    }

    public static boolean isSmsSendPermissionGranted() {
        return isPermissionsGranted(SEND_SMS);
    }

    public static boolean isSmsReceivePermissionGranted() {
        return isPermissionsGranted(RECEIVE_SMS);
    }

    public static boolean isSmsReadPermissionGranted() {
        return isPermissionsGranted(READ_SMS);
    }

    public static boolean isSmsReceiveWapPushPermissionGranted() {
        return isPermissionsGranted(RECEIVE_WAP_PUSH);
    }

    public static boolean isSmsReceiveMMSPermissionGranted() {
        return isPermissionsGranted(RECEIVE_MMS);
    }

    /**
     * Before Marshmallow the callback is told granted without asking. An empty permissions list
     * throws, the catch below logs the exception, and the callback is never called in that case or
     * for any other exception thrown here.
     */
    public static void requestAll(@NonNull final Activity activity, final Callback callback, @NonNull final PERMISSION... permissions) {
        try {
            if (DeviceUtils.isPreMarshmallow()) {
                if (callback != null) {
                    callback.onPermissionsGranted();
                }
                return;
            }

            if (permissions.length == 0) {
                throw new IllegalArgumentException("Permissions can't be empty");
            }

            // A single PERMISSION can contribute several strings, and repeated strings are kept.
            final List<String> permissionsArray = new ArrayList<>();
            for (PERMISSION permission : permissions) {
                for (String permissionStr : permission.getPermissions()) {
                    permissionsArray.add(permissionStr);
                }
            }

            // requestEach emits one Permission per string. toList waits for all of them, so the
            // subscriber runs once with the full result list.
            new RxPermissions(activity)
                    .requestEach(BuiltInConverter.getArrayFromList(permissionsArray))
                    .toList()
                    .subscribe(results -> {
                        if (callback != null) {
                            boolean allGranted = true;
                            // showRationale ends up true if any denied permission would still show
                            // a rationale. fromSettings is therefore true only when no denied
                            // permission would. For example, if CAMERA is denied with a rationale
                            // and RECORD_AUDIO is denied without one, onPermissionsDenied(false)
                            // is called.
                            boolean showRationale = false;
                            for (Permission result : results) {
                                if (!result.granted) {
                                    allGranted = false;
                                    showRationale |= result.shouldShowRequestPermissionRationale;
                                }
                            }
                            if (allGranted) {
                                callback.onPermissionsGranted();
                            } else {
                                callback.onPermissionsDenied(!showRationale);
                            }
                        }
                    });
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * fromSettings is true when none of the denied permissions would show a rationale, as computed
     * in requestAll.
     */
    public interface Callback {
        void onPermissionsGranted();
        void onPermissionsDenied(final boolean fromSettings);
    }

}
