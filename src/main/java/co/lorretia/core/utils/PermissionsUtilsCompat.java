/*
 * Requests and checks Android runtime permissions. requestAll flattens IPermission groups into
 * plain permission names and, on pre-Marshmallow devices, reports success without asking.
 * Otherwise it asks through RxPermissions and folds the per-permission results into one granted or
 * denied callback. A static flag drops new requests while one is pending. The isXxxGranted helpers
 * check the named permissions against the app context and return true only when all are granted.
 */
package co.lorretia.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import co.lorretia.core.application.BaseBHApplication;
import co.lorretia.core.interaction.IPermission;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtilsCompat {

    /**
     * Set when a request starts and cleared when its results arrive; shared by all callers.
     */
    private static boolean isWaiting;

    public static void requestAll(@NonNull Activity activity, Callback callback, @NonNull IPermission... permissions) {
        // TODO: rework all logic of permission check with using Observable. This dirty solution just linear transform permissions
        List<String> permissionsArray = new ArrayList<>();
        // Each IPermission can give several names; their order is kept and duplicates are not
        // removed.
        for (IPermission permission : permissions) {
            for (String permissionStr : permission.getPermissions()) {
                permissionsArray.add(permissionStr);
            }
        }

        String[] array = new String[permissionsArray.size()];
        for(int i = 0; i < array.length; i++) {
            array[i] = permissionsArray.get(i);
        }

        // Passing a String[] selects the String varargs overload below.
        requestAll(activity, callback, array);
    }

    @SuppressLint("CheckResult")
    public static void requestAll(@NonNull Activity activity, Callback callback, @NonNull String... permissions) {
        // A call made while another request is pending returns without calling its callback.
        if (isWaiting) {
            return;
        }

        try {
            // Before Marshmallow, permissions are granted at install time, so success is reported
            // without asking.
            if (DeviceUtils.isPreMarshmallow()) {
                if (callback != null) {
                    callback.onPermissionsGranted();
                }

                return;
            }

            if (permissions.length == 0) {
                // Thrown inside the try, so it is caught below and printed, and the callback is
                // not called; isWaiting has not been set yet here.
                throw new IllegalArgumentException("Permissions can't be empty");
            }

            List<String> permissionsArray = new ArrayList<>();
            for (String permission : permissions) {
                permissionsArray.add(permission);
            }

            // Set just before the request, so overlapping calls are dropped until the results
            // arrive.
            isWaiting = true;

            // requestEach emits one result per permission. toList collects them, and they are
            // combined into the single result handed to the callback.
            new RxPermissions(activity)
                    .requestEach(BuiltInConverter.getArrayFromList(permissionsArray))
                    .toList()
                    .subscribe(results -> {
                        // Cleared first, even when there is no callback.
                        isWaiting = false;

                        if (callback != null) {
                            boolean allGranted = true;
                            boolean showRationale = false;
                            // Example: CAMERA granted and READ_CONTACTS denied with a rationale
                            // gives allGranted false and showRationale true, so
                            // onPermissionsDenied(false) is called.
                            for (Permission permission : results) {
                                if (!permission.granted) {
                                    allGranted = false;
                                    showRationale |= permission.shouldShowRequestPermissionRationale;
                                }
                            }

                            if (allGranted) {
                                callback.onPermissionsGranted();
                            } else {
                                // deDialog is true when the system would show no rationale for any
                                // denied permission.
                                boolean deDialog = !showRationale;

                                callback.onPermissionsDenied(deDialog);
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPermissionsGranted(String... permissions) {
        // checkCallingOrSelfPermission returns 0 for granted and -1 for denied, so the sum is 0
        // only when every permission is granted. For example, two granted and one denied sum to -1
        // and give false.
        boolean granted = false;

        int isGranted = 0;
        try {
            // Before Marshmallow this returns true without checking.
            if (DeviceUtils.isPreMarshmallow()){
                return true;
            }

            for (String permission : permissions) {
                int permissionRes = BaseBHApplication.getBaseBHContext().checkCallingOrSelfPermission(permission);

                isGranted += permissionRes;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure forces a nonzero sum, so the check reports not granted.
            isGranted = 1;
        }

        if (isGranted == 0) {
            granted = true;
        }

        return granted;
    }

    public static boolean isExternalStoragePermissionsGranted() {

        // True only when both storage permissions are granted.
        return isPermissionsGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isReadCalendarPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.READ_CALENDAR);
    }

    public static boolean isWriteCalendarPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.WRITE_CALENDAR);
    }

    public static boolean isCameraPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.CAMERA);
    }

    public static boolean isReadContactsPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.READ_CONTACTS);
    }

    public static boolean isWriteContactsPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean isGetAccountPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean isLocationPermissionsGranted() {

        // True only when both fine and coarse location are granted.
        return isPermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isMicrophonePermissionGranted() {

        return isPermissionsGranted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isPhoneReadPhoneStatePermissionGranted() {

        return isPermissionsGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isPhoneCallPhonePermissionGranted() {

        return isPermissionsGranted(Manifest.permission.CALL_PHONE);
    }

    public static boolean isPhoneReadCallLogPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.READ_CALL_LOG);
    }

    public static boolean isPhoneWriteCallLogPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.WRITE_CALL_LOG);
    }

    public static boolean isPhoneAddVoicemailPermissionGranted() {

        // Checked by its name string rather than a Manifest constant.
        return isPermissionsGranted("com.android.voicemail.permission.ADD_VOICEMAIL");
    }

    public static boolean isPhoneUseSipPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.USE_SIP);
    }

    public static boolean isPhoneProcessOutgoinCallsPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.PROCESS_OUTGOING_CALLS);
    }

    /**
     * The annotation only affects lint; BODY_SENSORS is checked the same way as the others.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSensorsPermissionsGranted() {

        return isPermissionsGranted(Manifest.permission.BODY_SENSORS);
    }

    public static boolean isSmsSendPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.SEND_SMS);
    }

    public static boolean isSmsReceivePermissionGranted() {

        return isPermissionsGranted(Manifest.permission.RECEIVE_SMS);
    }

    public static boolean isSmsReadPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.READ_SMS);
    }

    public static boolean isSmsReceiveWapPushPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.RECEIVE_WAP_PUSH);
    }

    public static boolean isSmsReceiveMMSPermissionGranted() {

        return isPermissionsGranted(Manifest.permission.RECEIVE_MMS);
    }

    /**
     * Receives the outcome of requestAll; each completed request calls exactly one of these
     * methods.
     */
    public interface Callback {

        void onPermissionsGranted();

        void onPermissionsDenied(boolean deDialog);

    }
}
