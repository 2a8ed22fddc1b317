/*
 * Holds app-lock state and settings: passcode creation, change and removal, fingerprint unlock,
 * the lock timeout and widget protection. Most settings are read and written through
 * BHAppConf.get(). Two static flags, whether the passcode screen should be shown and whether the
 * app is currently locked, live only in memory and start false in each new process. Fingerprint
 * checks go through FingerprintUtilsLocalCompat, and their results are relayed to this class's own
 * Callback, with the stored encrypted passcode added on success. The lock timeout is stored as
 * milliseconds and mapped back to a LOCK_TIMEOUT entry for display.
 */
package co.lorretia.core.utils.protect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.concurrent.TimeUnit;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.bus.event.DoUpdateAllWidgetsEvent;
import co.lorretia.core.utils.BHAppConf;
import co.lorretia.core.utils.Logger;

public class AppProtectionUtilsCompat {

    /**
     * Set by handleActivityState; it is public and mutable, so any caller can also change it
     * directly.
     */
    public static boolean isNeedToShowPassword = false;

    /**
     * True from the moment the passcode screen is asked for until the passcode is entered.
     */
    private static boolean isLockedByPasscode = false;

    public static boolean isLockedByPasscode() {
        return isLockedByPasscode;
    }

    public static void setLockedByPasscode(boolean locked) {
        isLockedByPasscode = locked;
    }

    public static boolean isAppProtectedByPasscode() {
        return BHAppConf.get().isAppProtectedWithPasscode();
    }

    public static boolean isAppProtectedWithFingerprint() {
        return BHAppConf.get().isAppLockFingerprint();
    }

    /**
     * Decides whether the passcode screen is due. If the flag is off and the activity is being
     * recreated from saved state, the flag stays off. Otherwise it turns on when the activity is
     * the root of its task, and once on it stays on. E.g. a fresh launch of the task's root
     * activity sets it true, while a recreated non-root screen keeps it false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void handleActivityState(@NonNull Activity activity, Bundle savedInstanceState) {
        if (!isNeedToShowPassword && savedInstanceState != null) {
            isNeedToShowPassword = false;
            Logger.d("handleActivityState", "isNeedToShowPassword3::" + isNeedToShowPassword);
        } else {
            isNeedToShowPassword = activity.isTaskRoot() || isNeedToShowPassword;
            Logger.d("handleActivityState", "isNeedToShowPassword4::" + isNeedToShowPassword);
        }

    }

    public static boolean isFingerprintSupported() {
        // Both hardware and at least one enrolled fingerprint are required.
        return FingerprintUtilsLocalCompat.isFingerprintSupported() && FingerprintUtilsLocalCompat.hasFingerpringRegistered();
    }

    public static void createPasscode(String password) {
        BHAppConf.get().createAppProtectPassword(password);
    }

    public static void changePasscode(String oldEncryptedPassword, String newPassword) {
        BHAppConf.get().changeAppProtectPassword(oldEncryptedPassword, newPassword);
    }

    public static void deletePasscode(String password) {
        BHAppConf.get().deleteAppProtectPassword(password);
    }

    public static String returnEncryptedPasscode(String pass) {
        return BHAppConf.get().getEncryptedPassword(pass);
    }

    public static void setFingerprintIdentification(boolean enable) {
        BHAppConf.get().setAppLockFingerprint(enable);
    }

    public interface Callback {
        void onSuccessful(String password);

        void onFatalFailure(int code, String message);

        void onNonFatalFailure(int code, String message);
    }

    /**
     * On a fingerprint match, the currently stored encrypted passcode is read and handed to
     * onSuccessful with surrounding whitespace trimmed. Failures pass through unchanged with their
     * code and message. With a null callback every outcome is ignored.
     */
    public static void doAuthentication(Callback callback) {
        FingerprintUtilsLocalCompat.doAuthentication(new FingerprintUtilsLocalCompat.Callback() {
            @Override
            public void onSuccessful() {
                if (callback != null) {
                    String current_pass = BHAppConf.get().getCurrentEncryptedAppProtectPassword();
                    callback.onSuccessful(current_pass.trim());
                }
            }

            @Override
            public void onNonFatalFailure(int code, String message) {
                if (callback != null) {
                    callback.onNonFatalFailure(code, message);
                }
            }

            @Override
            public void onFatalFailure(int code, String message) {
                if (callback != null) {
                    callback.onFatalFailure(code, message);
                }
            }
        });
    }

    public static void cancelAuthentication() {
        FingerprintUtilsLocalCompat.cancelAuthentication();
    }

    /**
     * Converts a settings-list position to milliseconds before storing it. E.g. index 4 gives
     * HOUR_1 and stores 3,600,000; an unknown index stores 0 through IMMEDIATELY.
     */
    public static void setPasswordLockTimeoutByIndex(int timeoutItemIndex) {
        final LOCK_TIMEOUT timeoutItem = LOCK_TIMEOUT.getTimeoutItemByIndex(timeoutItemIndex);
        BHAppConf.get().setPasswordLockTimeout(timeoutItem.getTimeoutValue());
    }

    public static long getPasswordLockTimeout() {
        return BHAppConf.get().getPasswordLockTimeout();
    }

    public static void updatePasswordLockIn() {
        BHAppConf.get().updatePasswordLockIn();
    }

    public static long getLastPasswordLockIn() {
        return BHAppConf.get().getLastPasswordLockIn();
    }

    public static boolean isIsNeedToShowPassword() {
        return isNeedToShowPassword;
    }

    /**
     * Maps the stored milliseconds back to an entry; a value that matches no entry shows as
     * IMMEDIATELY.
     */
    public static LOCK_TIMEOUT geCurrentPasswordTimeoutItem() {
        final long timeout = getPasswordLockTimeout();
        return LOCK_TIMEOUT.getTimeoutItemByValue(timeout);
    }

    public static void makeFastPass() {
        BHAppConf.get().makeFastPass();
    }

    public static boolean isFastPassEnabled() {
        return BHAppConf.get().isFastPassEnabled();
    }

    /**
     * Each entry ties together a settings-list position, a label string and a timeout in
     * milliseconds. The largest value, 21,600,000 for six hours, fits in an int.
     */
    public enum LOCK_TIMEOUT {
        IMMEDIATELY(0, R.string.password_lock_timeout_immediately, 0),
        MINUTES_5(1, R.string.password_lock_timeout_5_minutes, (int) TimeUnit.MINUTES.toMillis(5)),
        MINUTES_10(2,  R.string.password_lock_timeout_15_minutes, (int) TimeUnit.MINUTES.toMillis(15)),
        MINUTES_30(3,  R.string.password_lock_timeout_30_minutes, (int) TimeUnit.MINUTES.toMillis(30)),
        HOUR_1(4,  R.string.password_lock_timeout_1_hour, (int) TimeUnit.HOURS.toMillis(1)),
        HOURS_6(5,  R.string.password_lock_timeout_6_hours, (int) TimeUnit.HOURS.toMillis(6));

        int index;
        int labelId;
        int timeoutValue;

        LOCK_TIMEOUT(int index, @StringRes int labelId, int timeoutValue) {
            this.index = index;
            this.labelId = labelId;
            this.timeoutValue = timeoutValue;
        }

        public int getIndex() {
            return index;
        }

        @StringRes
        public int getLabelResId() {
            return labelId;
        }

        public int getTimeoutValue() {
            return timeoutValue;
        }

        /**
         * Linear search that returns the first entry with an equal timeout, or IMMEDIATELY when
         * none matches; e.g. 300,000 finds MINUTES_5.
         */
        private static LOCK_TIMEOUT getTimeoutItemByValue(long timeoutValue) {
            LOCK_TIMEOUT result = IMMEDIATELY;

            for (LOCK_TIMEOUT item : LOCK_TIMEOUT.values()) {
                if (item.getTimeoutValue() == timeoutValue) {
                    result = item;
                    break;
                }
            }
            return result;
        }

        private static LOCK_TIMEOUT getTimeoutItemByIndex(int timeoutIndex) {
            LOCK_TIMEOUT result = IMMEDIATELY;

            for (LOCK_TIMEOUT item : LOCK_TIMEOUT.values()) {
                if (item.getIndex() == timeoutIndex) {
                    result = item;
                    break;
                }
            }
            return result;
        }

    }

    /**
     * WIDGET SECURITY
     * */
    public static void setAppWidgetsProtectByPasscode(boolean isProtect) {
        // Stores the setting first and then posts DoUpdateAllWidgetsEvent, so anything handling
        // the event reads the new value.
        BHAppConf.get().setAppWidgetsProtectByPasscode(isProtect);
        Bus.post(new DoUpdateAllWidgetsEvent());
    }

    /**
     * True only when a passcode is set and the stored show-notes-in-widgets option is off.
     */
    public static boolean isShowNotesInWidgetIfAppProtectByPasscode() {
        return isAppProtectedByPasscode()
                && !BHAppConf.get().isShowNotesInAppWidgetsIfAppProtectByPasscode();
    }
    //END WIDGET SECURITY
}
