/*
 * Starts a migration when one is due and mirrors its progress in a dialog that the implementor may
 * supply. doMigration passes through isNeedMigration (true unless overridden) and
 * MigrationManager's own check. makeMigration skips starting while a migration is already in
 * progress, and its listener maps start, progress, finish and error onto the dialog. Finish and
 * error both post a SpecialEvent for MigrationManager and restart time and location reminders, so
 * these run whatever the outcome.
 */
package co.lorretia.nimbusnote.activities.base

import co.lorretia.core.bus.Bus
import co.lorretia.core.bus.SpecialEvent
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.note.db.migration.MigrationManager
import co.lorretia.note.utils.reminders.ReminderServiceManager

import com.afollestad.materialdialogs.MaterialDialog
import com.selvotro.cropper.R

interface MigrationActivity {


    fun getMigrationDialogImpl(): MaterialDialog?
    fun isNeedMigration(): Boolean = true

    fun actionNoNeedToShowPassword() {
        doMigration()
    }

    fun doMigration() {
        if (isNeedMigration()) {
            // Both checks must pass: overriding isNeedMigration to return false skips the
            // migration entirely.
            if (MigrationManager().checkIfNeedMigration()) makeMigration()
        }
    }

    fun makeMigration() {
        // A migration that MigrationManager reports as already running is not started a second
        // time.
        if (!MigrationManager.isIsInMigration()) {
            MigrationManager().migrate(object : MigrationManager.MigrationListener {
                override fun onMigrationStarted() {
                    showMigrationDialog()
                }

                override fun onMigrationFinished() {
                    hideMigrationDialog()
                    Bus.post(SpecialEvent(MigrationManager::class.java))
                    ReminderServiceManager.startAllTimeReminders()
                    ReminderServiceManager.startAllLocationReminders()
                }

                override fun onMigrationError() {
                    hideMigrationDialog()
                    showMigrationError()
                    Bus.post(SpecialEvent(MigrationManager::class.java))
                    ReminderServiceManager.startAllTimeReminders()
                    ReminderServiceManager.startAllLocationReminders()
                }

                override fun onMigrationProgressChanged(resNameId: Int, current: Int, max: Int) {
                    updateMigrationDialog(resNameId, current, max)
                }
            })
        }
    }

    fun showMigrationDialog() {
        hideMigrationDialog()
        getMigrationDialogImpl()?.show()
    }

    fun showMigrationError() {
        showErrorMessage(getBaseActivity().getString(R.string.migration_error))
    }

    fun showErrorMessage(error: String)

    fun hideMigrationDialog() = getMigrationDialogImpl()?.run {
        if (isShowing) dismiss()
    }

    /**
     * With a title resource reading "Notes", current 3 and max 10, the content becomes "Notes:
     * 3/10". A null dialog makes this a no-op.
     */
    fun updateMigrationDialog(titleResId: Int, current: Int, max: Int) = getMigrationDialogImpl()?.run {
        setContent("${getBaseActivity().getString(titleResId)}: $current/$max")
    }

    fun getBaseActivity(): BaseActivity
}
