/*
 * Keeps app settings in one SharedPreferences file behind a static instance: init builds it and
 * get returns it, so init must run first or get returns null. Typed getters read the file, and
 * each put writes through one shared editor and commits at once. Built on these are the theme
 * flag, the app passcode (kept only in encrypted form through EDTools), the fingerprint-lock flag,
 * the widget protection flag, and timestamps for the lock timeout and a short fast-pass window.
 */
package co.lorretia.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import co.lorretia.core.utils.protect.FingerprintUtilsLocalCompat;
import co.lorretia.core.utils.protect.exception.AppPasscodeAlreadyExistException;
import co.lorretia.core.utils.protect.exception.AppPasscodeNotFoundException;
import co.lorretia.core.utils.protect.exception.OldAppPasscodeWrongException;

public class BHAppConf {
    /**
     * The single shared instance, replaced on every init call.
     */
    protected static BHAppConf APP_CONF;

    protected SharedPreferences appSharedPrefs;
    /**
     * One editor is reused by every put; commit writes synchronously, so each put is on disk when
     * it returns.
     */
    protected SharedPreferences.Editor prefsEditor;

    private static final String APP_LOCK_FINGERPRINT = "APP_LOCK_FINGERPRINT";
    private static final String APP_LOCK_PASSWORD = "APP_LOCK_PASSWORD";

    private static final String APP_WIDGETS_PROTECT_BY_PASSCODE = "app_widgets_protect_by_passcode";

    private static final String PASSWORD_LOCK_TIMEOUT = "password_lock_timeout";
    private static final String PASSWORD_LOCK_IN = "password_lock_in";
    private static final String PASSWORD_FAST_PASS = "password_fast_pass";

    private static final String APP_SHARED_PREFS = "com.bvblogic.nimbusnote.utils.AppPreferences";

    private static final String APP_THEME = "theme";

    @SuppressLint("CommitPrefEdits")
    protected BHAppConf(Context context, String fileName) {
        // A null file name falls back to the default preference file.
        if (fileName == null) {
            fileName = APP_SHARED_PREFS;
        }
        try {
            appSharedPrefs = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            prefsEditor = appSharedPrefs.edit();
        } catch (NullPointerException npe) {
            Logger.d("MyNullPOinterExcep", " context = " + context.getClass().getName());
            npe.printStackTrace();
        }
    }

    public static void init(Context context, String fileName) {
        APP_CONF = new BHAppConf(context, fileName);
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return appSharedPrefs.getBoolean(key, defValue);
    }

    protected int getInt(String key, int defValue) {
        return appSharedPrefs.getInt(key, defValue);
    }

    protected float getFloat(String key, float defValue) {
        return appSharedPrefs.getFloat(key, defValue);
    }

    protected boolean contains(String key) {
        return appSharedPrefs.contains(key);
    }

    protected long getLong(String key, long defValue) {
        return appSharedPrefs.getLong(key, defValue);
    }

    protected String getString(String key, String defValue) {
        return appSharedPrefs.getString(key, defValue);
    }

    protected void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    protected void putInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    protected void putFloat(String key, float value) {
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
    }

    protected void putLong(String key, long value) {
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    protected void putString(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    protected void remove(String key) {
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    public static BHAppConf get() {
        return APP_CONF;
    }

    public boolean isAppThemeDark() {
        return getBoolean(APP_THEME, false);
    }

    public void setAppTheme(boolean isDark) {
        putBoolean(APP_THEME, isDark);
    }

    /**
     * A null passcode stores null, which removes the key, so isAppProtectedWithPasscode turns
     * false. Otherwise the input is trimmed before encryption, so "abc " and "abc" store the same
     * value.
     */
    private void setAppProtectPassword(String newPassword) {
        if (newPassword == null) {
            putString(APP_LOCK_PASSWORD, null);
        } else {
            String encryptetNewPassword = EDTools.encrypt(APP_LOCK_PASSWORD, newPassword.trim());
            putString(APP_LOCK_PASSWORD, encryptetNewPassword);
        }
    }

    /**
     * Stores true only when the device supports fingerprints, at least one is enrolled, and the
     * caller asks for it; otherwise stores false.
     */
    public void setAppLockFingerprint(boolean isFingerprintIdentificationEnabled) {
        putBoolean(APP_LOCK_FINGERPRINT,
                FingerprintUtilsLocalCompat.isFingerprintSupported()
                        && FingerprintUtilsLocalCompat.hasFingerpringRegistered()
                        && isFingerprintIdentificationEnabled);
    }

    /**
     * Hardware support and enrollment are checked again on each read, so a stored true reads as
     * false once no fingerprint is enrolled.
     */
    public boolean isAppLockFingerprint() {
        return FingerprintUtilsLocalCompat.isFingerprintSupported()
                && FingerprintUtilsLocalCompat.hasFingerpringRegistered()
                && getBoolean(APP_LOCK_FINGERPRINT, false);
    }

    public boolean isAppProtectedWithPasscode() {
        return getCurrentEncryptedAppProtectPassword() != null;
    }

    public String getCurrentEncryptedAppProtectPassword() {
        return getString(APP_LOCK_PASSWORD,
                null);
    }

    /**
     * Encrypts the trimmed input the same way setAppProtectPassword does and compares it with the
     * stored value. Throws AppPasscodeNotFoundException when none is stored and
     * OldAppPasscodeWrongException on a mismatch; returns true only on a match.
     */
    private boolean throwIfAppProtectPasswordIncorrect(String password) throws OldAppPasscodeWrongException {
        String encryptedPasswordFromPrefs = getCurrentEncryptedAppProtectPassword();
        if (encryptedPasswordFromPrefs == null) {
            throw new AppPasscodeNotFoundException();
        }
        String encryptPassword = EDTools.encrypt(APP_LOCK_PASSWORD, password.trim());
        if (!encryptedPasswordFromPrefs.equals(encryptPassword)) {
            throw new OldAppPasscodeWrongException();
        }
        return true;
    }

    public void createAppProtectPassword(String password) throws AppPasscodeAlreadyExistException {
        if (getCurrentEncryptedAppProtectPassword() != null) {
            throw new AppPasscodeAlreadyExistException();
        }
        setAppProtectPassword(password);
    }

    /**
     * The old passcode must already be in encrypted form, as getEncryptedPassword returns it; it
     * is compared with the stored value directly, without encrypting again.
     */
    public void changeAppProtectPassword(String oldEncryptedPassword, String newPassword) throws OldAppPasscodeWrongException {
        String currentEncryptedPassword = getCurrentEncryptedAppProtectPassword();
        if (currentEncryptedPassword == null) {
            throw new AppPasscodeNotFoundException();
        } else if (oldEncryptedPassword == null || !currentEncryptedPassword.equals(oldEncryptedPassword)) {
            throw new OldAppPasscodeWrongException();
        }
        setAppProtectPassword(newPassword);
    }

    /**
     * Checks the plain passcode and then returns its stored encrypted form, the value that
     * changeAppProtectPassword and deleteAppProtectPassword compare against.
     */
    public String getEncryptedPassword(String password) {
        throwIfAppProtectPasswordIncorrect(password);
        return getCurrentEncryptedAppProtectPassword();
    }

    public void deleteAppProtectPassword(String encryptedPassword) throws OldAppPasscodeWrongException {
        String currentEncryptedPassword = getCurrentEncryptedAppProtectPassword();

        if (encryptedPassword == null || !currentEncryptedPassword.equals(encryptedPassword)) {
            throw new OldAppPasscodeWrongException();
        }
        // Removing the passcode also turns the fingerprint lock off.
        setAppProtectPassword(null);
        setAppLockFingerprint(false);
    }

    public void setAppWidgetsProtectByPasscode(boolean enabled) {
        putBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, enabled);
    }

    /**
     * On the first read, when the key is absent, it is seeded with whether a passcode exists and
     * saved. Later reads return the saved value even if a passcode is added or removed afterwards.
     */
    public boolean isShowNotesInAppWidgetsIfAppProtectByPasscode() {
        if (!contains(APP_WIDGETS_PROTECT_BY_PASSCODE)) {
            putBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, isAppProtectedWithPasscode());
        }
        return getBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, isAppProtectedWithPasscode());
    }

    public void setPasswordLockTimeout(long timeout) {
        putLong(PASSWORD_LOCK_TIMEOUT, timeout);
    }

    public long getPasswordLockTimeout() {
        // The default is 1000 * 60 * 5 = 300000 ms, five minutes, when no timeout was saved.
        return getLong(PASSWORD_LOCK_TIMEOUT, 1000 * 60 * 5);
    }

    public void updatePasswordLockIn() {
        putLong(PASSWORD_LOCK_IN, System.currentTimeMillis());
    }

    public long getLastPasswordLockIn() {
        return getLong(PASSWORD_LOCK_IN, 0);
    }

    public void makeFastPass() {
        // Stores a time one second ahead of now.
        putLong(PASSWORD_FAST_PASS, System.currentTimeMillis() + 1000);
    }

    public boolean isFastPassEnabled() {
        // If makeFastPass ran at t0, the stored value is t0+1000, so this is true while now <=
        // t0+2000. If it never ran, the stored 0 makes the difference huge and the result false.
        return System.currentTimeMillis() - getLong(PASSWORD_FAST_PASS, 0) <= 1000;
    }
}
