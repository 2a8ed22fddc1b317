/*
 * Static facade for the app lock. Passcode and fingerprint settings are read from and written to
 * AppConf, and fingerprint checks are delegated to FingerprintUtilsLocalCompat, with results
 * reaching callers through Callback. The only state held here is the static isNeedToShowPassword
 * flag, which handleActivityState updates as activities are created. LOCK_TIMEOUT translates
 * between a list index, a label resource and a timeout in milliseconds, so a picker index can be
 * stored as a value and mapped back.
 */
package com.taldevo.nimbusnote.utils;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import co.lorretia.nimbusnote.widgets.updates.WidgetUpdator;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;

public class AppProtectionUtilsCompat {

    /**
     * Shared by every activity in the process; as a static it starts false each time the class is
     * loaded in a new process.
     */
    public static boolean isNeedToShowPassword;

    public static boolean isAppProtectedByPasscode() {
        return AppConf.get().isAppProtectedWithPasscode();
    }

    public static boolean isAppProtectedWithFingerprint() {
        return AppConf.get().isAppLockFingerprint();
    }

    /**
     * On recreation from a saved state, a false flag stays false and the method returns early.
     * Otherwise the flag turns true when the activity is the root of its task and keeps any
     * earlier true value. Nothing in this class sets it back to false once it is true.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void handleActivityState(@NonNull NimbusActivity activity, Bundle savedInstanceState) {
        // handle app has been destroyed via system for activity for background
        if (!isNeedToShowPassword && savedInstanceState != null) {
            isNeedToShowPassword = false;
            Logger.d("handleActivityState", "isNeedToShowPassword3::" + isNeedToShowPassword);
            return;
        }

        isNeedToShowPassword = activity.isTaskRoot() || isNeedToShowPassword;
        Logger.d("handleActivityState", "isNeedToShowPassword4::" + isNeedToShowPassword);
    }

    /**
     * Adapts the fingerprint callback to this class's Callback. A null callback turns every
     * outcome into a no-op, but the fingerprint check still runs.
     */
    public static void doAuthentication(final Callback callback) {

        FingerprintUtilsLocalCompat.doAuthentication(new FingerprintUtilsLocalCompat.Callback() {
            @Override
            public void onSuccessful() {
                if (callback != null) {
                    // On a match the caller receives the stored encrypted passcode from AppConf
                    // with surrounding whitespace trimmed, not any value from the sensor.
                    callback.onSuccessful(AppConf.get().getCurrentEncryptedAppProtectPassword().trim());
                }
            }

            @Override
            public void onNonFatalFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onNonFatalFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onFatalFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFatalFailure(errorCode, errorMsg);
                }
            }
        });
    }

    public static void cancelAuthentication() {
        FingerprintUtilsLocalCompat.cancelAuthentication();
    }

    public static boolean isFingerprintSupported() {
        // Requires both the hardware check and a registered fingerprint; if either one fails, the
        // result is false.
        return FingerprintUtilsLocalCompat.isFingerprintSupported() && FingerprintUtilsLocalCompat.hasFingerpringRegistered();
    }

    public static void createPasscode(String password) {
        AppConf.get().createAppProtectPassword(password);
    }

    public static void changePasscode(String oldEncryptedPassword, String newPassword) {
        AppConf.get().changeAppProtectPassword(oldEncryptedPassword, newPassword);
    }

    public static void deletePasscode(String encryptedPassword) {
        AppConf.get().deleteAppProtectPassword(encryptedPassword);
    }

    public static String returnEncryptedPasscode(String password) {
        return AppConf.get().getEncryptedPassword(password);
    }

    public static void setFingerprintIdentification(boolean isEnable) {
        AppConf.get().setAppLockFingerprint(isEnable);
    }

    public static void setPasswordLockTimeoutByIndex(int index) {
        // An index with no matching entry falls back to IMMEDIATELY. For example, index 9 stores
        // 0, while index 1 stores 300_000 ms.
        LOCK_TIMEOUT timeoutItem = LOCK_TIMEOUT.getTimeoutItemByIndex(index);
        AppConf.get().setPasswordLockTimeout(timeoutItem.timeoutValue);
    }

    public static long getPasswordLockTimeout() {
        return AppConf.get().getPasswordLockTimeout();
    }

    public static void updatePasswordLockIn() {
        AppConf.get().updatePasswordLockIn();
    }

    public static long getLastPasswordLockIn() {
        return AppConf.get().getLastPasswordLockIn();
    }

    public static boolean isIsNeedToShowPassword() {
        return isNeedToShowPassword;
    }

    public static LOCK_TIMEOUT geCurrentPasswordTimeoutItem() {
        long timeout = getPasswordLockTimeout();
        // Reverse lookup; a stored value that matches no entry, such as 60_000, comes back as
        // IMMEDIATELY.
        return LOCK_TIMEOUT.getTimeoutItemByValue(timeout);
    }

    public static void makeFastPass() {
        AppConf.get().makeFastPass();
    }

    public static boolean isFastPassEnabled() {
        return AppConf.get().isFastPassEnabled();
    }

    public static void setAppWidgetsProtectByPasscode(boolean enabled) {
        AppConf.get().setAppWidgetsProtectByPasscode(enabled);
        // All widgets are refreshed right after the setting is saved, so they follow the new
        // value.
        WidgetUpdator.Companion.updateAllWidgets();
    }

    public static boolean isShowNotesInWidgetIfAppProtectByPasscode() {
        // True only when a passcode is set and the show-notes-in-widgets setting is off. Without a
        // passcode it is false, whatever that setting holds.
        return isAppProtectedByPasscode() && !AppConf.get().isShowNotesInAppWidgetsIfAppProtectByPasscode();
    }

    /**
     * Timeouts are in milliseconds, e.g. 300_000 = 5 × 60 × 1000. Indexes run from 0 to 5 in
     * declaration order, matching the ordinals.
     */
    public enum LOCK_TIMEOUT {

        IMMEDIATELY(0, R.string.password_lock_timeout_immediately, 0),
        MINUTES_5(1, R.string.password_lock_timeout_5_minutes, 300_000),
        MINUTES_10(2, R.string.password_lock_timeout_15_minutes, 900_000),
        MINUTES_30(3, R.string.password_lock_timeout_30_minutes, 1_800_000),
        HOUR_1(4, R.string.password_lock_timeout_1_hour, 3_600_000),
        HOURS_6(5, R.string.password_lock_timeout_6_hours, 21_600_000);

        int index;
        int labelId;
        int timeoutValue;

        LOCK_TIMEOUT(int index, int labelId, int timeoutValue) {
            this.index = index;
            this.labelId = labelId;
            this.timeoutValue = timeoutValue;
        }

        public int getIndex() {
            return index;
        }

        public int getLabelResId() {
            return labelId;
        }

        public int getTimeoutValue() {
            return timeoutValue;
        }

        /**
         * The long argument is compared with the int field after widening. The loop stops at the
         * first match.
         */
        private static LOCK_TIMEOUT getTimeoutItemByValue(long timeout) {
            LOCK_TIMEOUT lockTimeoutItem = IMMEDIATELY;
            for (LOCK_TIMEOUT lockTimeout : values()) {
                if (lockTimeout.timeoutValue == timeout) {
                    lockTimeoutItem = lockTimeout;
                    break;
                }
            }

            return lockTimeoutItem;
        }

        private static LOCK_TIMEOUT getTimeoutItemByIndex(int index) {
            LOCK_TIMEOUT lockTimeoutItem = IMMEDIATELY;
            for (LOCK_TIMEOUT lockTimeout : values()) {
                if (lockTimeout.index == index) {
                    lockTimeoutItem = lockTimeout;
                    break;
                }
            }

            return lockTimeoutItem;
        }
    }

    /**
     * onSuccessful carries the encrypted passcode. Both failure methods pass the fingerprint
     * layer's error code and message through unchanged.
     */
    public interface Callback {
        void onSuccessful(String encryptedPassword);

        void onNonFatalFailure(int errorCode, String errorMsg);

        void onFatalFailure(int errorCode, String errorMsg);
    }
}
