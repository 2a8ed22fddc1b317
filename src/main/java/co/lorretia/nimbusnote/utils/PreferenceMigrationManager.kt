/*
 * Moves settings from a legacy preference store into the account manager, AppConf and the sort,
 * view-mode, image-quality and passcode helpers. The legacy data counts as present while its
 * "unique_user_name" key exists, which checkIfNeedPreferenceMigrationFrom3x reports. migratePrefs
 * reads each old value, falling back to the current setting when the key is missing, and writes it
 * to the new store. Code values pass through private mapping helpers first. The marker key is
 * removed last, so the check turns false only after a migration runs to the end.
 */
package co.lorretia.nimbusnote.utils

import android.content.Context

import co.lorretia.core.utils.AppPreferences
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.NotesListViewMode
import co.lorretia.note.utils.SortTypeUtil
import co.lorretia.note.utils.audio.ImageQualityUtil

import com.norneno.nimbussdk.manager.AccountManager
import com.norneno.nimbussdk.net.NimbusSDK

class PreferenceMigrationManager(val context: Context) {

    private val appPreferences: AppPreferences = AppPreferences(context, "com.bvblogic.nimbusnote.utils.AppPreferences")
    /**
     * True when DeviceUtils.isSmartScreen returns false; used only to pick the default notes list
     * mode.
     */
    private val isTablet = !DeviceUtils.isSmartScreen(context)

    fun checkIfNeedPreferenceMigrationFrom3x(): Boolean {
        return appPreferences.contains("unique_user_name")
    }

    /**
     * Removes only the marker key; other legacy keys stay, but the migration check no longer finds
     * the data.
     */
    fun delete3xPreferenceFile() {
        appPreferences.remove("unique_user_name")
    }

    fun migratePrefs() {
        val accountManager = NimbusSDK.getAccountManager()
        val conf = AppConf.get()

        val session = appPreferences.getString("session_id", null)
        val login = appPreferences.getString("user_email", null)
        // The session is restored only when both the session id and the email are non-empty.
        if (!session.isNullOrEmpty() && !login.isNullOrEmpty()) {
            accountManager.setAccountSession(AccountManager.Session(login, session))
        }

        // This is read after the session may have been set; when the key is missing the default is
        // the negation of isAuthorized.
        val isOfflineAccount = appPreferences.getBoolean("is_offline_account", !accountManager.isAuthorized)
        if (isOfflineAccount){
            accountManager.clearAccountData(true)
        } else {
            val registerDate = appPreferences.getString("register_date", null)
            val isPremiumActive = appPreferences.getBoolean("premium_active", false)
            val premiumActivationSource = appPreferences.getString("premium_activation_source", "web")
            val premiumStartDate = appPreferences.getString("premium_start_date", null)
            val premiumEndDate = appPreferences.getString("premium_end_date", null)
            // The key is "last_update_time" followed by the account manager's uniqueUserName, so
            // the stored time is looked up per user.
            val lastUpdateTime = appPreferences.getLong("last_update_time" + accountManager.uniqueUserName, 0L)
            val syncUseWifiOnly = appPreferences.getBoolean("sync_use_wifi", conf.isUseWifiOnlyForSync)
            val syncTypeIsHeader = appPreferences.getBoolean("sync_type_is_header", conf.isSyncTypeIsHeader)
            val emailForShareNotes = appPreferences.getString("email_for_share_notes", "")

            accountManager.registerDate = registerDate
            accountManager.setPremiumActive(isPremiumActive)
            accountManager.premiumSource = premiumActivationSource
            accountManager.premiumStartDate = premiumStartDate
            accountManager.premiumEndDate = premiumEndDate
            // Copies the login from the account manager's own userEmail, not from the "user_email"
            // value read above.
            accountManager.userLogin = accountManager.userEmail
            accountManager.setSyncTypeIsHeader(syncTypeIsHeader)
            accountManager.setLastUpdateTime(lastUpdateTime, "")
            accountManager.setSyncUseWifiOnly(syncUseWifiOnly)
            accountManager.emailForShareNotes = emailForShareNotes
        }

        // -1 is the default when no lock password was stored, and migrateAppPasswordToPasscode
        // skips it.
        val appLockPass = appPreferences.getInt("app_lock_password", -1)
        val noteSort = appPreferences.getInt("sort_note_type", SortTypeUtil.getNoteSort())
        val tagSort = appPreferences.getInt("sort_tag_type", SortTypeUtil.getTagSort())
        val folderSort = appPreferences.getInt("sort_folder_type", SortTypeUtil.getFolderSort())
        val editorImageQuality = appPreferences.getInt("image_quality_level", ImageQualityUtil.getCompressedLevel())
        val defaultWidgetFolder = appPreferences.getString("default_widget_folder", conf.defaultFolder)
        val noteListMode = appPreferences.getInt("notes_list_view_mode", 1)
        val welcomeScreenShowed = appPreferences.getBoolean("showed_welcome_screen", conf.isWelcomeScreenShowed)
        val editorAutosave = appPreferences.getBoolean("autosave", conf.isNeedAutosaveInEditor)
        val editorOneColumn = appPreferences.getBoolean("webview_one_column_view", conf.isWebViewOneColumnView)
        val darkTheme = appPreferences.getBoolean("theme", ThemeUtils.isDarkTheme())
        val showFormatPanel = appPreferences.getBoolean("show_format_panel", conf.isShowFormatPanel)


        conf.defaultFolder = defaultWidgetFolder
        conf.setWelcomeScreenShowedState(welcomeScreenShowed)
        conf.setEditorAutosaveEnabled(editorAutosave)
        conf.setWebviewOneColumnView(editorOneColumn)
        conf.setAppTheme(darkTheme)
        conf.isShowFormatPanel = showFormatPanel

        // Each helper below maps the legacy value to the new scheme before storing it.
        migrateAppPasswordToPasscode(appLockPass)
        migrateNoteSort(noteSort)
        migrateFolderSort(folderSort)
        migrateTagSort(tagSort)
        migrateNotesListViewMode(noteListMode)
        migrateEditorImageQuality(editorImageQuality)

        // If any step above throws, this is not reached and the marker stays, so the check reports
        // the data as still needing migration.
        delete3xPreferenceFile()
    }

    /**
     * Left-pads the number to four digits, e.g. 7 becomes "0007" and 42 becomes "0042". A value
     * with more than four characters creates no passcode.
     */
    private fun migrateAppPasswordToPasscode(passcode: Int) {
        if (passcode != -1) {
            var code = passcode.toString()
            when (code.length) {
                1 -> code = "000$passcode"
                2 -> code = "00$passcode"
                3 -> code = "0$passcode"
            }

            if (code.length == 4) {
                AppProtectionUtilsCompat.createPasscode(code)
            }
        }
    }

    /**
     * Legacy folder sort codes 1 and 2 are kept, 3 and 4 become 9, and anything else becomes 8.
     */
    private fun migrateFolderSort(newSortTypeOfFolderList: Int) {
        val oneSort = when (newSortTypeOfFolderList) {
            1 -> 1
            2 -> 2
            3, 4 -> 9
            else -> 8
        }
        SortTypeUtil.setFolderSort(oneSort)
    }

    /**
     * Codes 1, 2, 3, 5 and 6 are kept; 4 and any unknown code become 4.
     */
    private fun migrateNoteSort(newSortTypeOfNoteList: Int) {
        val oneSort = when (newSortTypeOfNoteList) {
            1 -> 1
            2 -> 2
            3 -> 3
            5 -> 5
            6 -> 6
            else -> 4
        }
        SortTypeUtil.setNoteSort(oneSort)
    }

    /**
     * Codes 1 to 3 are kept, 4 becomes 9, and any other code falls back to 1.
     */
    private fun migrateTagSort(newSortTypeOfTagList: Int) {
        val oneSort = when (newSortTypeOfTagList) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 9
            else -> 1
        }
        SortTypeUtil.setTagSort(oneSort)
    }

    /**
     * Modes 1 to 7 are kept. Any other value, e.g. 0, becomes 6 on a tablet and 2 otherwise.
     */
    private fun migrateNotesListViewMode(noteListMode: Int) {
        val oneMode = when (noteListMode) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            5 -> 5
            6 -> 6
            7 -> 7
            else -> if (isTablet) 6 else 2
        }
        NotesListViewMode.setNotesListMode(oneMode)
    }

    private fun migrateEditorImageQuality(editorImageQuality: Int) {
        // Levels below 20 are replaced by the current compressed level, e.g. 10 keeps the existing
        // setting while 50 is stored as 50.
        val oneMod = if (editorImageQuality < 20) ImageQualityUtil.getCompressedLevel() else editorImageQuality
        ImageQualityUtil.setCompressedLevel(oneMod)
    }
}
