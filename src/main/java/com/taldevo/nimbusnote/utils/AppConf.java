/*
 * Wraps one private SharedPreferences file with typed getters and setters for app settings: editor
 * and list options, sort orders, tooltips, home-screen widget configuration and the app passcode.
 * A single instance is built by init(Context) and handed out by get(), so init must run before any
 * get() call; until then get() returns null. Reads go through private wrappers that return a
 * default when a key is absent, and every write goes through one shared editor followed by an
 * immediate commit. Many keys are built by appending a widget id, a suffix, a user name or a
 * version name to a constant prefix, so one constant holds many values. A few settings are not
 * kept in this file at all and are delegated to the SDK account manager or checked against the
 * folder DAO.
 */
package com.taldevo.nimbusnote.utils;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.EDTools;
import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import co.lorretia.nimbusnote.widgets.commons.Widgets;

import com.taldevo.backup.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.security.exceptions.AppPasscodeAlreadyExistException;
import com.taldevo.nimbusnote.material.v4.security.exceptions.AppPasscodeNotFoundException;
import com.taldevo.nimbusnote.material.v4.security.exceptions.OldAppPasscodeWrongException;
import com.norneno.nimbussdk.net.NimbusSDK;

/**
 * Class providing easy API to access application preferences.
 */
@SuppressWarnings("unused")
@SuppressLint("CommitPrefEdits")
public class AppConf {

    /**
     * Name of the private preferences file opened in the constructor; renaming it would make every
     * getter return its default, because stored values stay in the file under the old name.
     */
    private static final String APP_SHARED_PREFS = "com.bvblogic.nimbusnote.utils.AppPreferences";
    /**
     * Singleton assigned by init and returned by get; it stays null until init runs, and each init
     * call replaces it with a new instance over the same file.
     */
    private static AppConf APP_CONF;
    private static final String LAST_OPEN_FOLDER = "last_open_folder";
    /**
     * Opened once in the constructor; every getter in the class reads through it.
     */
    private SharedPreferences appSharedPrefs;
    /**
     * One editor shared by all writes; each put wrapper stages a single change on it and commits
     * at once, so nothing stays staged between calls.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Stored fingerprint-unlock flag; both its setter and its getter also check device support and
     * registered fingerprints, so the stored value alone does not decide the result.
     */
    private static final String APP_LOCK_FINGERPRINT = "APP_LOCK_FINGERPRINT";
    private static final String APP_THEME = "theme";
    /**
     * Key of the encrypted passcode, and also the first argument passed to EDTools.encrypt;
     * changing this string changes both where the passcode is stored and what encrypt is given.
     */
    private static final String APP_LOCK_PASSWORD = "APP_LOCK_PASSWORD";
    private static final String SORT_NOTE_TYPE_COLOR = "sort_note_type_color";
    private static final String SORT_NOTE_TYPE = "sort_note_type";
    private static final String SORT_FOLDER_TYPE = "sort_folder_type";
    private static final String SORT_TAG_TYPE = "sort_tag_type";
    /**
     * Prefix only: setTopScroll and getTopScroll append the caller's suffix, so the suffix "list"
     * gives the key "topScroll_list".
     */
    private static final String TOP_SCROLL = "topScroll_";
    private static final String NOTE_ONE_WIDGET_NOTE = "note_one_widget_note";
    private static final String NOTE_ONE_WIDGET_FOLDER = "note_one_widget_folder";
    private static final String NOTE_ONE_WIDGET_FOLDER_TEMP = "note_one_widget_folder_temp";
    /**
     * Used as a single key with no widget id appended, so one alpha value is shared by every
     * caller of getAlphaVisibilityOneWidgetNote.
     */
    private static final String NOTE_ONE_WIDGET_VISIBILITY = "note_one_widget_visibility";
    private static final String TODO_WIDGET_NOTE = "todoWidget";
    private static final String SEARCH_QUERY_CAHCE = "search_query_cache";
    /**
     * Prefix with the widget id appended; holds an int frame state per widget.
     */
    private static final String CURRENT_VISIBLE_FRAME_IN_WIDGET = "current_visible_frame_in_widget";
    private static final String NIMBUS_NOTE_3_0_TUTORIAL = "NimbusNote_3.0_tutorial";
    private static final String EDITOR_SCALE_IMAGES = "editor_scale_images";
    private static final String IMAGE_QUALITY_LEVEL = "IMAGE_QUALITY_LEVEL";
    private static final String NOTES_LIST_VIEW_MODE = "notes_list_view_mode";
    private static final String NOTES_LIST_VIEW_SHOW_TAGS = "notes_list_view_show_tags";
    private static final String ATTACHMENT_GLOBAL_ID = "attachment_global_id";
    private static final String SECRET_MODE = "SECRET_MODE";
    /**
     * Prefix completed by the app version name, so each version name gets its own shown flag.
     */
    private static final String WHATS_NEW_SHOWED = "WHATS_NEW_SHOWED";
    private static final String WEBVIEW_ONE_COLUMN_VIEW = "webview_one_column_view";
    private static final String SEARCH_IN_NOTE_TEXT = "search_in_note_text";
    /**
     * Folder id returned whenever no valid folder is found, and also the start of the per-user
     * folder title key, which is "default_" plus the user name.
     */
    private static final String DEFAULT = "default";
    /**
     * Holds the id chosen with setDefaultFolder; getDefaultFolder checks it against the folder
     * table on each read.
     */
    private static final String DEFAULT_FOLDER = "default_folder";
    private static final String FULL_LIMIT_QUOTA_SHOWED = "full_limit_quota";
    private static final String FULL_LIMIT_NOTE_SHOWED = "full_limit_note";
    private static final String FULL_LIMIT_ATTACH_SHOWED = "full_limit_attach";
    private static final String LOCATION_IS_UNAVAILABLE_NEVER_ASK_AGAIN = "location_is_unavailable_never_ask_again";
    private static final String SYNC_TYPE_IS_HEADER = "sync_type_is_header";
    private static final String SHOWED_AUDIO_TOOLTIP = "showed_audio_toolip";
    private static final String SHOWED_VIDEO_TOOLTIP = "showed_video_toolip";
    private static final String EDITOR_DEFAULT_TAGS = "editor_default_tags";
    private static final String EDITOR_AUTOSAVE = "editor_autosave";
    private static final String SHOWED_CREATE_TAG_TOOLTIP = "showed_create_tag_toolip";
    /**
     * Holds the inverse of the value given to setAutosyncEnabled, so true here means autosync is
     * off.
     */
    private static final String KEY_AUTOSYNC_DISABLED_AFTER_BACKUP = "autosync_disabled_after_backup";
    private static final String KEY_SYNC_IMPORTED_DATA_ENABLED = "sync_imported_data_enabled";
    private static final String KEY_NEED_4X_DB_MIGRATION = "need_4x_db_migration";
    private static final String SHOW_FORMAT_PANEL = "show_format_panel";
    private static final String SHOWED_WELCOME_SCREEN = "showed_welcome_screen";
    private static final String OPEN_APP_AFTER_SHARED = "OPEN_APP_AFTER_SHARED";
    private static final String DEFAULT_SCREEN = "default_screen";
    private static final String DEFAULT_SCREEN_GLOBAL_ID = "default_screen_global_id";
    private static final String AUTOMATIC_OPEN_TODO = "automatic_open_todo";
    /**
     * Holds the epoch-millisecond time written by updatePasswordLockIn.
     */
    private static final String PASSWORD_LOCK_IN = "password_lock_in";
    /**
     * Timeout when the notes will close and need password again
     */
    private static final String PASSWORD_LOCK_TIMEOUT = "password_lock_timeout";

    /**
     * Holds an end time in epoch milliseconds written by makeFastPass.
     */
    private static final String PASSWORD_FAST_PASS = "password_fast_pass";

    private static final String SEARCH_IN_TRASH = "search_in_trash";
    private static final String NEED_TO_SHOW_LOCATION_IS_NOT_AVAILABLE_NOTIFICATION = "need_to_show_location_is_not_available_notification";

    /**
     * These eight keys are prefixes for per-widget button visibility: the widget id is appended,
     * so the text button of widget 5 is stored under "quick_note_widget_item_text5".
     */
    private static final String QUICK_NOTE_WIDGET_ITEM_TEXT = "quick_note_widget_item_text";
    private static final String QUICK_NOTE_WIDGET_ITEM_TODO = "quick_note_widget_item_todo";
    private static final String QUICK_NOTE_WIDGET_ITEM_CAMERA = "quick_note_widget_item_camera";
    private static final String QUICK_NOTE_WIDGET_ITEM_AUDIO = "quick_note_widget_item_audio";
    private static final String QUICK_NOTE_WIDGET_ITEM_VIDEO = "quick_note_widget_item_video";
    private static final String QUICK_NOTE_WIDGET_ITEM_PAINTER = "quick_note_widget_item_painter";
    private static final String QUICK_NOTE_WIDGET_ITEM_TIME_REMINDER = "quick_note_widget_item_time_reminder";
    private static final String QUICK_NOTE_WIDGET_ITEM_PLACE_REMINDER = "quick_note_widget_item_place_reminder";

    private static final String NEED_TO_SHOW_SEARCH_FEATURES_CARD = "need_to_show_search_features_card";
    private static final String NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_IMAGE = "need_to_show_search_features_after_add_image";
    private static final String NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_DOCUMENT = "need_to_show_search_features_after_add_document";
    private static final String DEFAULT_WIDGET_FOLDER = "default_widget_folder";
    private static final String NOTE_ONE_WIDGET = "note_one_widget";
    /**
     * Prefix for the per-widget dark theme flag; the widget id is appended.
     */
    private static final String NOTE_ONE_WIDGET_FOLDER_DARK_THEME = "widget_theme";
    /**
     * Prefix; with a widget id appended it holds the enum constant name of the widget type stored
     * by addAppWidget.
     */
    private static final String WIDGET_INSTANCE = "widget_instance";

    /**
     * Prefix; with a widget id appended it holds that widget's text size type.
     */
    private static final String WIDGET_TEXT_SIZE = "widget_text_size";

    /**
     * Single flag read by isShowNotesInAppWidgetsIfAppProtectByPasscode, which stores a seed value
     * on first read when the key is absent.
     */
    private static final String APP_WIDGETS_PROTECT_BY_PASSCODE = "app_widgets_protect_by_passcode";
    private static final String NEED_TO_SHOW_MIUI_PERMISSIONS_WARNING = "need_to_show_xiaomi_permissions_warning";

    private static final String TODO_SHOW_COMPLETED_TODO = "todo_show_completed_todo";
    private static final String IS_AFTER_AUTH_SCREEN = "is_after_auth_screen";

    private static final String WIDGET_TRANSPARENCY = "widget_transparency";
    private static final String NEED_TO_SHOW_TODO_TOOLTIP = "need_to_show_todo_tooltip";
    private static final String NEED_TO_SHOW_PLACES_TOOLTIP = "need_to_show_places_tooltip";
    private static final String NEED_TO_SHOW_PLACE_REMINDER_TOOLTIP = "need_to_show_place_reminder_tooltip";
    private static final String NEED_TO_SHOW_NOTES_FAVORITES_BAR = "need_to_show_notes_favorites_bar";
    private static final String NEED_TO_SHOW_FOLDERS_CREATE_SUBFOLDER_TOOLTIP = "need_to_show_folders_create_subfolder_tooltip";

    /**
     * Counter read by isNeedToShowFabLabels; a missing key reads as 1.
     */
    private static final String EXPAND_FAB_COUNT = "expand_fab_count";

    // Constructor
    private AppConf(Context context) {
        // Opens the file in private mode and creates the shared editor; a NullPointerException
        // here is logged with the context's class name and its stack trace printed instead of
        // being rethrown.
        try {
            appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                    Context.MODE_PRIVATE);
            prefsEditor = appSharedPrefs.edit();
        } catch (NullPointerException e) {
            Logger.d("MyNullPOinterExcep", " context = " + context.getClass().getName());
            e.printStackTrace();
        }

    }

    /**
     * Must run before get() is used; each call builds a new instance over the same preferences
     * file.
     */
    public static void init(Context context) {
        APP_CONF = new AppConf(context);
    }

    // Wrappers
    private boolean getBoolean(String key, boolean defValue) {
        // Returns defValue when the key is absent; under the SharedPreferences contract a key
        // holding a value of another type throws ClassCastException.
        return appSharedPrefs.getBoolean(key, defValue);
    }

    private int getInt(String key, int defValue) {
        return appSharedPrefs.getInt(key, defValue);
    }

    private float getFloat(String key, float defValue) {
        return appSharedPrefs.getFloat(key, defValue);
    }

    /**
     * Lets callers tell an absent key from one that holds the default value; isWidgetDarkTheme and
     * the widget passcode getter use it to store a seed value once.
     */
    private boolean contains(String key) {
        return appSharedPrefs.contains(key);
    }

    private long getLong(String key, long defValue) {
        return appSharedPrefs.getLong(key, defValue);
    }

    /**
     * Null is accepted as a default here, and many getters pass it so callers can test for an
     * unset value.
     */
    private String getString(String key, String defValue) {
        return appSharedPrefs.getString(key, defValue);
    }

    private void putBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored;
        // each put wrapper does its own commit, so a caller writing two keys makes two separate
        // writes.
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    private void putInt(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    private void putFloat(String key, float value) {
        prefsEditor.putFloat(key, value);
        prefsEditor.commit();
    }

    private void putLong(String key, long value) {
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    private void putString(String key, String value) {
        // Under the SharedPreferences editor contract a null value removes the key, so
        // putString(key, null) acts like remove(key); setAppProtectPassword relies on this to
        // clear the passcode.
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    private void remove(String key) {
        // After removal, the matching getter returns its default again.
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    public static AppConf get() {
        // Returns null until init has run.
        return APP_CONF;
    }

//====================================================================================================
//=Personal===========================================================================================
//====================================================================================================

    public boolean isShowCompletedTodo() {
        return getBoolean(TODO_SHOW_COMPLETED_TODO, true);
    }

    public void setShowCompletedTodo(boolean needShow) {
        putBoolean(TODO_SHOW_COMPLETED_TODO, needShow);
    }

    public void setShowNoteWidgetItemText(int appWidgetId, boolean isVisible) {
        // Each setter in this group writes to its prefix plus the widget id, so settings of
        // different widgets never share a key; for id 3 this writes
        // "quick_note_widget_item_text3".
        putBoolean(QUICK_NOTE_WIDGET_ITEM_TEXT + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemTodo(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_TODO + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemCamera(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_CAMERA + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemAudio(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_AUDIO + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemVideo(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_VIDEO + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemPainter(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_PAINTER + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemTimeReminder(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_TIME_REMINDER + appWidgetId, isVisible);
    }

    public void setShowNoteWidgetItemPlaceReminder(int appWidgetId, boolean isVisible) {
        putBoolean(QUICK_NOTE_WIDGET_ITEM_PLACE_REMINDER + appWidgetId, isVisible);
    }

    public void removeShowNoteWidgetItemText(int appWidgetId) {
        // Each remove method deletes one per-widget key, so a later read returns that getter's
        // default again.
        remove(QUICK_NOTE_WIDGET_ITEM_TEXT + appWidgetId);
    }

    public void removeShowNoteWidgetItemTodo(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_TODO + appWidgetId);
    }

    public void removeShowNoteWidgetItemCamera(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_CAMERA + appWidgetId);
    }

    public void removeShowNoteWidgetItemAudio(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_AUDIO + appWidgetId);
    }

    public void removeShowNoteWidgetItemVideo(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_VIDEO + appWidgetId);
    }

    public void removeShowNoteWidgetItemPainter(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_PAINTER + appWidgetId);
    }

    public void removeShowNoteWidgetItemTimeReminder(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_TIME_REMINDER + appWidgetId);
    }

    public void removeShowNoteWidgetItemPlaceReminder(int appWidgetId) {
        remove(QUICK_NOTE_WIDGET_ITEM_PLACE_REMINDER + appWidgetId);
    }

    public boolean isNeedShowNoteWidgetItemText(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_TEXT + appWidgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemTodo(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_TODO + appWidgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemCamera(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_CAMERA + appWidgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemAudio(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_AUDIO + appWidgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemVideo(int appWidgetId) {
        // Video, painter and both reminder buttons default to isTablet(): shown on a tablet,
        // hidden on a phone, until the user sets them.
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_VIDEO + appWidgetId, isTablet());
    }

    public boolean isNeedShowNoteWidgetItemPainter(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_PAINTER + appWidgetId, isTablet());
    }

    public boolean isNeedShowNoteWidgetItemTimeReminder(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_TIME_REMINDER + appWidgetId, isTablet());
    }

    public boolean isNeedShowNoteWidgetItemPlaceReminder(int appWidgetId) {
        return getBoolean(QUICK_NOTE_WIDGET_ITEM_PLACE_REMINDER + appWidgetId, isTablet());
    }

    public boolean isTablet() {
        // Negation of the isSmart boolean resource, read from the app resources each time it is
        // called.
        return !App.resources().getBoolean(R.bool.isSmart);
    }

    /**
     * @param newPassword encrypts password using app salt and stores on disk
     */
    private void setAppProtectPassword(String newPassword) {
        // Null clears the key, since putString with null removes it, which makes
        // isAppProtectedWithPasscode return false.
        if (newPassword == null) {
            putString(APP_LOCK_PASSWORD, null);
        } else {
            // Trims before encrypting, and throwIfAppProtectPasswordIncorrect trims as well, so "
            // 1234 " and "1234" are treated as the same passcode.
            String encryptetNewPassword = EDTools.encrypt(APP_LOCK_PASSWORD, newPassword.trim());
            putString(APP_LOCK_PASSWORD, encryptetNewPassword);
        }
    }

    /**
     * Sets lock Fingerprint option
     *
     * @param isFingerprintIdentificationEnabled - true to enabled Fingerprint, false otherwise
     */
    void setAppLockFingerprint(boolean isFingerprintIdentificationEnabled) {
        // Stores true only if fingerprints are supported, at least one is registered and the
        // caller asked for it; passing false always stores false.
        putBoolean(APP_LOCK_FINGERPRINT, FingerprintUtilsLocalCompat.isFingerprintSupported()
                && FingerprintUtilsLocalCompat.hasFingerpringRegistered()
                && isFingerprintIdentificationEnabled);
    }

    /**
     * Gets Fingerprint lock option
     *
     * @return - true if option turned on, false otherwise
     */
    boolean isAppLockFingerprint() {
        // Checks support and registration on every read, so a stored true reads as false once no
        // fingerprint is registered.
        return FingerprintUtilsLocalCompat.isFingerprintSupported()
                && FingerprintUtilsLocalCompat.hasFingerpringRegistered()
                && getBoolean(APP_LOCK_FINGERPRINT, false);
    }

    /**
     * @return - true if there is a saved password, false otherwise.
     */
    boolean isAppProtectedWithPasscode() {
        // Passcode presence depends only on a non-null value under APP_LOCK_PASSWORD.
        return getCurrentEncryptedAppProtectPassword() != null;
    }

    /**
     * @return currently set Encrypted Password or null in case password wasn't set.
     */
    String getCurrentEncryptedAppProtectPassword() {
        return getString(APP_LOCK_PASSWORD, null);
    }

    /**
     * Throws an appropriate exception if no password is stored or the given password doesn't match the stored one.
     */
    private boolean throwIfAppProtectPasswordIncorrect(String password) throws OldAppPasscodeWrongException {

        // Throws AppPasscodeNotFoundException when nothing is stored, before any comparison is
        // made.
        String encryptedPasswordFromPrefs = getCurrentEncryptedAppProtectPassword();
        if (encryptedPasswordFromPrefs == null) {
            throw new AppPasscodeNotFoundException();
        }
        // The candidate is trimmed and encrypted the same way setAppProtectPassword does it, then
        // compared to the stored string; a mismatch throws OldAppPasscodeWrongException, and a
        // null candidate fails at trim() with a NullPointerException.
        String encryptPassword = EDTools.encrypt(APP_LOCK_PASSWORD, password.trim());
        if (!encryptedPasswordFromPrefs.equals(encryptPassword)) {
            throw new OldAppPasscodeWrongException();
        }
        // Only ever returns true; a failed check is reported solely through the exceptions.
        return true;
    }

    /**
     * Creates new password if none is set yet.
     *
     * @param password - new password.
     * @throws AppPasscodeAlreadyExistException if a password already exists
     */
    public void createAppProtectPassword(String password) throws AppPasscodeAlreadyExistException {

        // Refuses to overwrite any stored passcode; changing an existing one goes through
        // changeAppProtectPassword instead.
        if (getCurrentEncryptedAppProtectPassword() != null) {
            throw new AppPasscodeAlreadyExistException();
        }
        // A null password here stores nothing, so the app stays without a passcode.
        setAppProtectPassword(password);
    }

    /**
     * Changes password if old one is correct.
     *
     * @param oldEncryptedPassword - encrypted old password to ensure you have permission to change the password.
     * @param newPassword          - new password itself.
     * @throws OldAppPasscodeWrongException
     */
    public void changeAppProtectPassword(String oldEncryptedPassword, String newPassword)
            throws OldAppPasscodeWrongException {

        // Checks existence first, so a missing passcode is reported as
        // AppPasscodeNotFoundException rather than as a wrong passcode.
        String currentEncryptedPassword = getCurrentEncryptedAppProtectPassword();
        if (currentEncryptedPassword == null) {
            throw new AppPasscodeNotFoundException();
        }
        // The old value is compared as already encrypted, with no trimming or encryption; callers
        // get it from getEncryptedPassword, so that call has to come first.
        if (oldEncryptedPassword == null || !currentEncryptedPassword.equals(oldEncryptedPassword)) {
            throw new OldAppPasscodeWrongException();
        }

        // Encrypts and stores the new passcode; a null new passcode clears protection instead.
        setAppProtectPassword(newPassword);
    }

    /**
     * Gets Encrypted password if correct password was provided.
     *
     * @param password - password itself.
     * @return encrypted app password
     */
    public String getEncryptedPassword(String password) {
        // Checks the plain passcode first; only when it matches is the stored encrypted value
        // returned, and that value is the token changeAppProtectPassword and
        // deleteAppProtectPassword expect.
        throwIfAppProtectPasswordIncorrect(password);
        return getCurrentEncryptedAppProtectPassword();
    }

    /**
     * Removes password from disk if given password matches the real one.
     *
     * @param encryptedPassword - encrypted old password to ensure you have permission to delete the password.
     * @throws OldAppPasscodeWrongException
     */
    public void deleteAppProtectPassword(String encryptedPassword) throws OldAppPasscodeWrongException {

        String currentEncryptedPassword = getCurrentEncryptedAppProtectPassword();
        // Like changeAppProtectPassword, this expects the encrypted token from
        // getEncryptedPassword, not the plain passcode.
        if (encryptedPassword == null || !currentEncryptedPassword.equals(encryptedPassword)) {
            throw new OldAppPasscodeWrongException();
        }

        // Clears the passcode, then stores false for fingerprint unlock, so both are turned off
        // together.
        setAppProtectPassword(null);
        setAppLockFingerprint(false);
    }

    public void setAddDefaultTagsForNewNote(boolean addDefaultTags) {
        putBoolean(EDITOR_DEFAULT_TAGS, addDefaultTags);
    }

    public boolean isNeedToAddDefaultTagsForNewNote() {
        // Default tags are added to new notes until the user turns this off.
        return getBoolean(EDITOR_DEFAULT_TAGS, true);
    }

    public void setEditorAutosaveEnabled(boolean isEnabled) {
        putBoolean(EDITOR_AUTOSAVE, isEnabled);
    }

    public boolean isNeedAutosaveInEditor() {
        // Editor autosave is on when nothing is stored.
        return getBoolean(EDITOR_AUTOSAVE, true);
    }

    public void setShowFormatPanel(boolean isShowPanel) {
        putBoolean(SHOW_FORMAT_PANEL, isShowPanel);
    }

    public boolean isShowFormatPanel() {
        // The format panel is shown when nothing is stored.
        return getBoolean(SHOW_FORMAT_PANEL, true);
    }

    public void setAutosyncEnabled(boolean enabled) {
        // Stored inverted: enabling writes false to the "disabled" key, so
        // isAutosyncDisabledAfterBackup then reads false; with nothing stored autosync counts as
        // enabled.
        putBoolean(KEY_AUTOSYNC_DISABLED_AFTER_BACKUP, !enabled);
    }

    public void setImportDataNeedSyncDisabled(boolean isDisabled) {
        // Stores the argument as given under KEY_SYNC_IMPORTED_DATA_ENABLED;
        // isNeedSyncImportedDataDisabled reads it back with a default of false.
        putBoolean(KEY_SYNC_IMPORTED_DATA_ENABLED, isDisabled);
    }

    public boolean isAutosyncDisabledAfterBackup() {
        return getBoolean(KEY_AUTOSYNC_DISABLED_AFTER_BACKUP, false);
    }

    public boolean isNeedSyncImportedDataDisabled() {
        return getBoolean(KEY_SYNC_IMPORTED_DATA_ENABLED, false);
    }

    public void setNeed4xDbMigration(boolean needMigration) {
        putBoolean(KEY_NEED_4X_DB_MIGRATION, needMigration);
    }

    public boolean isNeed4xDbMigration() {
        // No migration is requested until setNeed4xDbMigration stores true.
        return getBoolean(KEY_NEED_4X_DB_MIGRATION, false);
    }

    public boolean isWelcomeScreenShowed() {
        // Reads false until the welcome screen state is stored.
        return getBoolean(SHOWED_WELCOME_SCREEN, false);
    }

    public void setWelcomeScreenShowedState(boolean isShowed) {
        putBoolean(SHOWED_WELCOME_SCREEN, isShowed);
    }

    public void setTopScroll(String sufix, int topScroll) {
        // Each suffix keeps its own scroll position, and getTopScroll must be given the same
        // suffix to read it back.
        putInt(TOP_SCROLL + sufix, topScroll);
    }

    public int getTopScroll(String sufix, int defaultValue) {
        return getInt(TOP_SCROLL + sufix, defaultValue);
    }

    public void setEditorScaleImagesEnabled(boolean isScaleImageEnabled) {
        putBoolean(EDITOR_SCALE_IMAGES, isScaleImageEnabled);
    }

    public boolean isEditorScaleImagesEnabled() {
        // Image scaling in the editor is off when nothing is stored.
        return getBoolean(EDITOR_SCALE_IMAGES, false);
    }

    public void removeFolderTempInWidget(int appWidgetId) {
        remove(NOTE_ONE_WIDGET_FOLDER_TEMP + appWidgetId);
    }

    public void removeNoteInWidget(int appWidgetId) {
        remove(NOTE_ONE_WIDGET_NOTE + appWidgetId);
    }

    public void removeFolderInWidget(int appWidgetId) {
        remove(NOTE_ONE_WIDGET_FOLDER + appWidgetId);
    }

    public void setNoteForWidget(int appWidgetId, String noteGlobalId) {
        putString(NOTE_ONE_WIDGET_NOTE + appWidgetId, noteGlobalId);
    }

    /**
     * Returns null when the widget has no note stored.
     */
    public String getNoteInWidget(int appWidgetId) {
        return getString(NOTE_ONE_WIDGET_NOTE + appWidgetId, null);
    }

    public void setFolderInWidget(int appWidgetId, String parentId) {
        putString(NOTE_ONE_WIDGET_FOLDER + appWidgetId, parentId);
    }

    public String getFolderForWidget(int appWidgetId) {
        // Returns "default" when the widget has no folder stored.
        return getString(NOTE_ONE_WIDGET_FOLDER + appWidgetId, DEFAULT);
    }

    public void setFolderTempForOneNoteWidget(int appWidgetId, String parentId) {
        putString(NOTE_ONE_WIDGET_FOLDER_TEMP + appWidgetId, parentId);
    }

    public String getFolderTempForWidget(int appWidgetId) {
        // Returns "default" when the widget has no temp folder stored.
        return getString(NOTE_ONE_WIDGET_FOLDER_TEMP + appWidgetId, DEFAULT);
    }

    public void setCurrentVisibleFrameInWidget(int appWidgetId, int state) {
        putInt(CURRENT_VISIBLE_FRAME_IN_WIDGET + appWidgetId, state);
    }

    public int getCurrentVisibleFrameInOneNoteWidget(int appWidgetId, int defaultValue) {
        // The caller supplies the fallback, returned when no frame state is stored for this
        // widget.
        return getInt(CURRENT_VISIBLE_FRAME_IN_WIDGET + appWidgetId, defaultValue);
    }

    public void setAlphaVisibilityOneWidgetNote(int alpha) {
        putInt(NOTE_ONE_WIDGET_VISIBILITY, alpha);
    }

    public int getAlphaVisibilityOneWidgetNote() {
        // Returns 255 when no alpha has been stored.
        return getInt(NOTE_ONE_WIDGET_VISIBILITY, 255);
    }

    public String getNoteGlobalIdTodoWidget(int widgetId) {
        return getString(TODO_WIDGET_NOTE + widgetId, null);
    }

    public void setNoteGlobalIdTodoWidget(int widgetId, String noteGlobalId) {
        putString(TODO_WIDGET_NOTE + widgetId, noteGlobalId);
    }

    public void setNoteSortColor(int color) {
        putInt(SORT_NOTE_TYPE_COLOR, color);
    }

    public int getNoteSortColor() {
        // Returns 0 when no sort color has been stored.
        return getInt(SORT_NOTE_TYPE_COLOR, 0);
    }

    public void setNoteSort(int sortType) {
        putInt(SORT_NOTE_TYPE, sortType);
    }

    public void setFolderSort(int sortType) {
        putInt(SORT_FOLDER_TYPE, sortType);
    }

    public void setTagSort(int sortType) {
        putInt(SORT_TAG_TYPE, sortType);
    }

    public int getNoteSort() {
        // Notes default to SortType.SORT_91, folders to date created and tags to A-Z when nothing
        // is stored.
        return getInt(SORT_NOTE_TYPE, SortType.SORT_91);
    }

    public int getFolderSort() {
        return getInt(SORT_FOLDER_TYPE, SortType.SORT_DATE_CREATED);
    }

    public int getTagSort() {
        return getInt(SORT_TAG_TYPE, SortType.SORT_AZ);
    }

    public String getSearchQueryCache() {
        // Returns an empty string rather than null when no query has been cached.
        return getString(SEARCH_QUERY_CAHCE, "");
    }

    public void setSearchQueryCache(String searchQueryCache) {
        putString(SEARCH_QUERY_CAHCE, searchQueryCache);
    }

    public boolean isAppThemeDark() {
        // The light theme is used when nothing is stored.
        return getBoolean(APP_THEME, false);
    }

    public void setAppTheme(boolean isDark) {
        putBoolean(APP_THEME, isDark);
    }

    public void setNimbusNoteTutorialShowed(boolean isTutorialShowed) {
        putBoolean(NIMBUS_NOTE_3_0_TUTORIAL, isTutorialShowed);
    }

    public boolean isNimbusNoteTutorialShowed() {
        // Reads false until the tutorial flag is stored.
        return getBoolean(NIMBUS_NOTE_3_0_TUTORIAL, false);
    }

    public void setEditorImageQualityLevel(int level) {
        putInt(IMAGE_QUALITY_LEVEL, level);
    }

    public int getEditorImageQualityLevel() {
        // Returns 60 when no quality level has been stored.
        return getInt(IMAGE_QUALITY_LEVEL, 60);
    }

    public int getNotesListMode() {
        // Default layout mode is 6 on a tablet and 2 on a phone until a mode is stored.
        return getInt(NOTES_LIST_VIEW_MODE, isTablet() ? 6 : 2);
    }

    public void setNotesListMode(int mode) {
        putInt(NOTES_LIST_VIEW_MODE, mode);
    }

    public void setNotesListViewShowTags(boolean needTagsShow) {
        putBoolean(NOTES_LIST_VIEW_SHOW_TAGS, needTagsShow);
    }

    public boolean getNotesListViewShowTags() {
        // Tags are hidden in the notes list when nothing is stored.
        return getBoolean(NOTES_LIST_VIEW_SHOW_TAGS, false);
    }

    public String getAttachmentGlobalId() {
        // Returns null when no attachment id has been stored.
        return getString(ATTACHMENT_GLOBAL_ID, null);
    }

    public void setAttachmentGlobalId(String attachmentGlobalId) {
        putString(ATTACHMENT_GLOBAL_ID, attachmentGlobalId);
    }

    public String getDefaultMyNotesFolderTitle() {
        // The key is per account, "default_" plus the SDK's unique user name, so each account
        // keeps its own title; when none is stored, the localized my_notes string is returned
        // without being saved.
        String userName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getString(DEFAULT + "_" + userName,
                App.getGlobalAppContext().getString(com.bvblogic.nimbusnote.R.string.my_notes));
    }

    public void setDefaultMyNotesFolderTitle(String title) {
        String userName = NimbusSDK.getAccountManager().getUniqueUserName();
        // Builds the key the same way as the getter; both must agree, or a stored title would not
        // be found.
        putString(DEFAULT + "_" + userName, title);
    }

    public void setSecretMode(boolean isEnabled) {
        putBoolean(SECRET_MODE, isEnabled);
    }

    public boolean isSecretModeEnabled() {
        return getBoolean(SECRET_MODE, false);
    }

    public void setWhatsNewShowed(Context context) {
        // The key includes the current version name, so after the version name changes
        // isWhatsNewShowed reads false again; for version name v the key is "WHATS_NEW_SHOWED"
        // followed by v.
        String versionName = DeviceUtils.getVersionName(context);
        putBoolean(WHATS_NEW_SHOWED + versionName, true);
    }

    public boolean isWhatsNewShowed(Context context) {
        String versionName = DeviceUtils.getVersionName(context);
        return getBoolean(WHATS_NEW_SHOWED + versionName, false);
    }

    public void setUseWifiOnlyForSync(boolean wifiOnly) {
        // Delegates to the SDK account manager instead of this preferences file.
        NimbusSDK.getAccountManager().setSyncUseWifiOnly(wifiOnly);
    }

    public boolean isUseWifiOnlyForSync() {
        // Read from the SDK account manager, not from this file.
        return NimbusSDK.getAccountManager().getSyncUseWifiOnly();
    }

    public void setWebviewOneColumnView(boolean isOneColumn) {
        putBoolean(WEBVIEW_ONE_COLUMN_VIEW, isOneColumn);
    }

    public boolean isWebViewOneColumnView() {
        // One-column web view is on when nothing is stored.
        return getBoolean(WEBVIEW_ONE_COLUMN_VIEW, true);
    }

    public void setSearchInNoteTextEnabled(boolean isEnabled) {
        putBoolean(SEARCH_IN_NOTE_TEXT, isEnabled);
    }

    public boolean isSearchInNoteTextEnabled() {
        return getBoolean(SECRET_MODE, false) && getBoolean(SEARCH_IN_NOTE_TEXT, false);
    }

    public String getDefaultFolder() {
        // Starts from the stored id, or "default" when none is set, then looks the folder up in
        // the DAO; if no folder is found, "default" is returned, so the only id returned without a
        // matching folder is "default".
        String globalId = getString(DEFAULT_FOLDER, DEFAULT);
        FolderObj folderObj = DaoProvider.getFolderObjDao().get(globalId);
        if (folderObj == null) {
            globalId = DEFAULT;
        }
        return globalId;
    }

    public void setDefaultFolder(String folderGlobalId) {
        // Stored without checking; getDefaultFolder validates it on every read.
        putString(DEFAULT_FOLDER, folderGlobalId);
    }

    public String getDefaultWidgetFolder(int appWidgetId) {
        // Widgets with no stored type, or of type QUICK_NOTE, use the app default folder; other
        // widgets use their own stored folder and fall back to the app default when that id is
        // "ALL_NOTES" or the DAO finds no folder for it.
        Widgets widget = getAppWidget(appWidgetId);
        String folderForWidget;

        if (widget == null || widget == Widgets.QUICK_NOTE) {
            folderForWidget = getDefaultFolder();
        } else {
            folderForWidget = getFolderForWidget(appWidgetId);
            FolderObj folderObj = DaoProvider.getFolderObjDao().get(folderForWidget);
            // "ALL_NOTES" is sent to the fallback even when a folder row with that id exists.
            if ("ALL_NOTES".equals(folderForWidget)) {
                folderObj = null;
            }
            if (folderObj == null) {
                folderForWidget = getDefaultFolder();
            }
        }
        return folderForWidget;
    }

    public void setDefaultWidgetFolder(int appWidgetId, String folderGlobalId) {
        // Writes the same key as setFolderInWidget, so the two setters overwrite each other.
        putString(NOTE_ONE_WIDGET_FOLDER + appWidgetId, folderGlobalId);
    }

    public void setFullLimitQuotaShowed(boolean isFullLimitQuota) {
        putBoolean(FULL_LIMIT_QUOTA_SHOWED, isFullLimitQuota);
    }

    public boolean isFullLimitQuotaShowed() {
        // The limit flags in this group all default to false, meaning not yet shown.
        return getBoolean(FULL_LIMIT_QUOTA_SHOWED, false);
    }

    public void setFullLimitNoteShowed(boolean isFullLimitNote) {
        putBoolean(FULL_LIMIT_NOTE_SHOWED, isFullLimitNote);
    }

    public boolean isFullLimitNoteShowed() {
        return getBoolean(FULL_LIMIT_NOTE_SHOWED, false);
    }

    public void setFullLimitAttachShowed(boolean isFullLimitAttach) {
        putBoolean(FULL_LIMIT_ATTACH_SHOWED, isFullLimitAttach);
    }

    public boolean isFullLimitAttachShowed() {
        return getBoolean(FULL_LIMIT_ATTACH_SHOWED, false);
    }

    public void setLocationIsUnavailableNeverAskAgain(boolean neverAskAgain) {
        putBoolean(LOCATION_IS_UNAVAILABLE_NEVER_ASK_AGAIN, neverAskAgain);
    }

    public boolean isLocationIsUnavailableNeverAskAgain() {
        // Reads false until the user chooses never to be asked again.
        return getBoolean(LOCATION_IS_UNAVAILABLE_NEVER_ASK_AGAIN, false);
    }

    public boolean isSyncTypeIsHeader() {
        // Read from and written to the SDK account manager, not this file.
        return NimbusSDK.getAccountManager().getSyncTypeIsHeader();
    }

    public void setSyncTypeIsHeader(boolean isHeaderSync) {
        NimbusSDK.getAccountManager().setSyncTypeIsHeader(isHeaderSync);
    }

    public boolean isShowedAudioTooltip() {
        // The tooltip flags in this group default to false, meaning not yet shown.
        return getBoolean(SHOWED_AUDIO_TOOLTIP, false);
    }

    public void setShowedAudioTooltip(boolean isShowed) {
        putBoolean(SHOWED_AUDIO_TOOLTIP, isShowed);
    }

    public boolean isShowedVideoTooltip() {
        return getBoolean(SHOWED_VIDEO_TOOLTIP, false);
    }

    public void setShowedVideoTooltip(boolean isShowed) {
        putBoolean(SHOWED_VIDEO_TOOLTIP, isShowed);
    }

    public boolean isShowedCreateTagTooltip() {
        return getBoolean(SHOWED_CREATE_TAG_TOOLTIP, false);
    }

    public void setShowedCreateTagTooltip(boolean isShowed) {
        putBoolean(SHOWED_CREATE_TAG_TOOLTIP, isShowed);
    }

    public boolean isOpenAppAfterSharedInEditor() {
        // Opening the app after sharing into the editor is on when nothing is stored.
        return getBoolean(OPEN_APP_AFTER_SHARED, true);
    }

    public void setOpenAppAfterSharedInEditor(boolean isOpenAppAfterShared) {
        putBoolean(OPEN_APP_AFTER_SHARED, isOpenAppAfterShared);
    }

    public int getDefaultScreenType() {
        // Returns 0 for the type and null for the id until setDefaultScreen has run.
        return getInt(DEFAULT_SCREEN, 0);
    }

    public String getDefaultScreenArg() {
        return getString(DEFAULT_SCREEN_GLOBAL_ID, null);
    }

    public void setDefaultScreen(int type, String folderGlobalId) {
        // Type and id are written with two separate commits, not in one write.
        putInt(DEFAULT_SCREEN, type);
        putString(DEFAULT_SCREEN_GLOBAL_ID, folderGlobalId);
    }

    public boolean isNeedAutomaticOpenTodo() {
        return getBoolean(AUTOMATIC_OPEN_TODO, true);
    }

    public void setNeedAutomaticOpenTodo(boolean enabled) {
        putBoolean(AUTOMATIC_OPEN_TODO, enabled);
    }


    /**
     * Set maximum timeout for notes to auto-close.
     *
     * @param timeout in ms
     */
    public void setPasswordLockTimeout(long timeout) {
        putLong(PASSWORD_LOCK_TIMEOUT, timeout);
    }

    public long getPasswordLockTimeout() {
        // Returns 300000 ms, which is five minutes, when no timeout has been stored.
        return getLong(PASSWORD_LOCK_TIMEOUT, 300000L);
    }

    /**
     * Updates current timestamp for notes to know when to close
     */
    public void updatePasswordLockIn() {
        // Stores the current epoch time in ms; getLastPasswordLockIn returns 0 until this has run
        // at least once.
        putLong(PASSWORD_LOCK_IN, System.currentTimeMillis());
    }

    /**
     * @return timestamp to notes to know when to close
     */
    public long getLastPasswordLockIn() {
        return getLong(PASSWORD_LOCK_IN, 0);
    }

    /**
     * Set the latest timestamp to notes to know whether to allow opening. Using fast-pass for the next second
     */
    public void makeFastPass() {
        // Stores an end time 1000 ms ahead; called at time 10,000 it stores 11,000.
        long fastPassUntil = System.currentTimeMillis() + 1000L;
        putLong(PASSWORD_FAST_PASS, fastPassUntil);
    }

    public boolean isFastPassEnabled() {
        long fastpass = getLong(PASSWORD_FAST_PASS, 0);
        // True while the current time minus the stored value is at most 1000 ms: with 11,000
        // stored, a check at 12,000 gives 1,000 and passes, while one at 12,001 fails; with
        // nothing stored the default 0 makes the difference the whole epoch time, so the result is
        // false.
        return System.currentTimeMillis() - fastpass <= 1000L;
    }

    public void setEnableSearchInTrash(boolean enabled) {
        putBoolean(SEARCH_IN_TRASH, enabled);
    }

    public boolean isEnabledSearchInTrash() {
        // Search in trash is off when nothing is stored.
        return getBoolean(SEARCH_IN_TRASH, false);
    }

    public void setNeedToShowLocationIsNotAvailableNotification(boolean enabled) {
        putBoolean(NEED_TO_SHOW_LOCATION_IS_NOT_AVAILABLE_NOTIFICATION, enabled);
    }

    public boolean isNeedToShowLocationIsNotAvailableNotification() {
        // The notification is shown when nothing is stored.
        return getBoolean(NEED_TO_SHOW_LOCATION_IS_NOT_AVAILABLE_NOTIFICATION, true);
    }

    public boolean isNeedToShowFabLabels() {
        // Labels are shown while the count is below 4: from the default of 1, three calls to
        // incrementExpandFabCount raise it to 4 and hide them.
        return getExpandFabCount() < 4;
    }

    public int getExpandFabCount() {
        return getInt(EXPAND_FAB_COUNT, 1);
    }

    public void incrementExpandFabCount() {
        // Reads, adds one and commits as separate steps, so the counter goes up by exactly one per
        // call.
        int startCount = getExpandFabCount() + 1;
        putInt(EXPAND_FAB_COUNT, startCount);
    }

    public void addAppWidget(int appWidgetId, Widgets widget) {
        // Stores the enum constant name; a null widget fails at name() with a
        // NullPointerException.
        putString(WIDGET_INSTANCE + appWidgetId, widget.name());
    }

    public Widgets getAppWidget(int appWidgetId) {
        String widgetName = getString(WIDGET_INSTANCE + appWidgetId, null);
        // Returns null for an id with no stored type, which getDefaultWidgetFolder treats like
        // QUICK_NOTE; Widgets.valueOf throws IllegalArgumentException if the stored name matches
        // no constant.
        return (widgetName != null ? Widgets.valueOf(widgetName) : null);
    }

    public void deleteAppWidget(int appWidgetId) {
        // Removes only the stored type; the widget's other per-id keys are removed by their own
        // methods.
        remove(WIDGET_INSTANCE + appWidgetId);
    }

    public void setWidgetDarkTheme(int appWidgetId, boolean isDarkTheme) {
        putBoolean(NOTE_ONE_WIDGET_FOLDER_DARK_THEME + appWidgetId, isDarkTheme);
    }

    public boolean isWidgetDarkTheme(int appWidgetId, boolean isDarkThemeDefault) {
        // The first read stores the caller's default, so later reads return that first value even
        // when another default is passed; setWidgetDarkTheme changes it and removeWidgetDarkTheme
        // lets the next read store a new seed.
        if (!contains(NOTE_ONE_WIDGET_FOLDER_DARK_THEME + appWidgetId)) {
            putBoolean(NOTE_ONE_WIDGET_FOLDER_DARK_THEME + appWidgetId, isDarkThemeDefault);
        }
        return getBoolean(NOTE_ONE_WIDGET_FOLDER_DARK_THEME + appWidgetId, isDarkThemeDefault);
    }

    public void removeWidgetDarkTheme(int appWidgetId) {
        remove(NOTE_ONE_WIDGET_FOLDER_DARK_THEME + appWidgetId);
    }

    public void setWidgetTextSizeType(int appWidgetId, int textSizeType) {
        putInt(WIDGET_TEXT_SIZE + appWidgetId, textSizeType);
    }

    public int getWidgetTextType(int appWidgetId) {
        // Returns 1 when no text size type has been stored for the widget.
        return getInt(WIDGET_TEXT_SIZE + appWidgetId, 1);
    }

    public void setWidgetTransparency(int appWidgetId, int value) {
        putInt(WIDGET_TRANSPARENCY, value);
    }

    public int getWidgetTransparency(int appWidgetId) {
        // Returns 100 when no transparency has been stored.
        return getInt(WIDGET_TRANSPARENCY, 100);
    }

    public void setAppWidgetsProtectByPasscode(boolean enabled) {
        putBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, enabled);
    }

    public boolean isShowNotesInAppWidgetsIfAppProtectByPasscode() {
        // Seeded on first read with whether a passcode exists at that moment, then stored; later
        // passcode changes leave it as it is until setAppWidgetsProtectByPasscode writes a new
        // value.
        if (!contains(APP_WIDGETS_PROTECT_BY_PASSCODE)) {
            putBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, isAppProtectedWithPasscode());
        }

        return getBoolean(APP_WIDGETS_PROTECT_BY_PASSCODE, isAppProtectedWithPasscode());
    }

    public void setShowedCreateSubfolderTooltip(boolean showed) {
        putBoolean(NEED_TO_SHOW_FOLDERS_CREATE_SUBFOLDER_TOOLTIP, showed);
    }

    public boolean isNeedToShowCreateSubfolderTooltip() {
        // The subfolder tooltip reads true when nothing is stored.
        return getBoolean(NEED_TO_SHOW_FOLDERS_CREATE_SUBFOLDER_TOOLTIP, true);
    }

    public boolean isNeedToShowPlaceTooltip() {
        // Reads false when nothing is stored.
        return getBoolean(NEED_TO_SHOW_PLACES_TOOLTIP, false);
    }

    public void setShowedPlaceTooltip(boolean showed) {
        putBoolean(NEED_TO_SHOW_PLACES_TOOLTIP, showed);
    }

    public boolean isNeedToShowPlaceReminderTooltip() {
        // Reads false when nothing is stored.
        return getBoolean(NEED_TO_SHOW_PLACE_REMINDER_TOOLTIP, false);
    }

    public void setShowedPlaceReminderTooltip(boolean showed) {
        putBoolean(NEED_TO_SHOW_PLACE_REMINDER_TOOLTIP, showed);
    }

    public boolean isShowedMiuiPermissionsWarning() {
        // Reads false until its setter stores a value.
        return getBoolean(NEED_TO_SHOW_MIUI_PERMISSIONS_WARNING, false);
    }

    public void setShowedMiuiPermissionsWarning(boolean showed) {
        putBoolean(NEED_TO_SHOW_MIUI_PERMISSIONS_WARNING, showed);
    }

    public boolean isShowedTodoTooltip() {
        // Reads false when nothing is stored.
        return getBoolean(NEED_TO_SHOW_TODO_TOOLTIP, false);
    }

    public void setShowedTodoTooltip(boolean showed) {
        putBoolean(NEED_TO_SHOW_TODO_TOOLTIP, showed);
    }

    public boolean isNeedToShowNotesFavoritesBar() {
        // The favorites bar is shown when nothing is stored.
        return getBoolean(NEED_TO_SHOW_NOTES_FAVORITES_BAR, true);
    }

    public void setShowedNotesFavoritesBar(boolean needToShow) {
        putBoolean(NEED_TO_SHOW_NOTES_FAVORITES_BAR, needToShow);
    }

    public boolean isNeedToShowSearchFeaturesCard() {
        // This flag and the two after-add flags below all read true when nothing is stored.
        return getBoolean(NEED_TO_SHOW_SEARCH_FEATURES_CARD, true);
    }

    public void setNeedToShowSearchFeaturesCard(boolean needToShow) {
        putBoolean(NEED_TO_SHOW_SEARCH_FEATURES_CARD, needToShow);
    }

    public boolean isNeedToShowSearchFeaturesAfterAddImage() {
        return getBoolean(NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_IMAGE, true);
    }

    public void setNeedToShowSearchFeaturesAfterAddImage(boolean needToShow) {
        putBoolean(NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_IMAGE, needToShow);
    }

    public boolean isNeedToShowSearchFeaturesAfterAddDocument() {
        return getBoolean(NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_DOCUMENT, true);
    }

    public void setNeedToShowSearchFeaturesAfterAddDocument(boolean needToShow) {
        putBoolean(NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_DOCUMENT, needToShow);
    }
}
