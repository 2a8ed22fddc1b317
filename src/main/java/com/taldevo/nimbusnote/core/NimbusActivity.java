/*
 * Serves as the shared base for the app's activities: it applies a translucent or opaque theme
 * before the base class sets up, listens on the event bus while started, and turns sync and
 * network errors posted there into toasts, snackbars, dialogs or a logout. On each start it either
 * opens the passcode screen for a result or, when no prompt is due, checks whether the local
 * database must be migrated and runs the migration behind a non-cancelable progress dialog. It
 * also implements the permission requests of PermissionsAccessInteraction, handling important and
 * unimportant permissions differently.
 */
package com.taldevo.nimbusnote.core;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.bus.SpecialEvent;
import ablack13.blackhole_core.mvp.BaseBHActivity;
import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;
import android.widget.Toast;

import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.nimbusnote.activities.StartupActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.reminders.ReminderServiceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.migration.MigrationManager;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.DownloadAttachmentException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoteIsMoreThanLimitException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.OnlyWifiConnectionException;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;
import co.lorretia.note.utils.LogoutManager;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.note.utils.permission.PERMISSION;
import com.norneno.nimbussdk.net.exception.NoteIsNotDownloadedException;
import com.norneno.nimbussdk.net.exception.common.NimbusException;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Базовая активити: тема, регистрация в шине событий, запрос пароля,
 * разрешения, обработка ошибок синхронизации и миграция базы данных.
 */
public abstract class NimbusActivity extends BaseBHActivity implements PermissionsAccessInteraction {

    public static final String SHOW_PASSWORD = "show_password";

    /**
     * Request code that ties the passcode screen opened by showEnterPasswordDialog to the branch
     * in onActivityResult; results for any other request code pass through untouched.
     */
    private static final int REQUEST_ENTER_PASSWORD = 11139;

    /**
     * Progress dialog for the migration, replaced each time a migration starts and read by
     * updateMigrationDialog and hideMigrationDialog.
     */
    private MaterialDialog migrationDialog;
    /**
     * Becomes true in onResume and is not reset here, so only a start before the first resume
     * posts the passcode screen with no delay; later starts wait 50 ms.
     */
    private boolean onResumeCall;
    /**
     * While true, isNeedToShowPassword returns false, whatever the other conditions are.
     */
    private boolean isPasswordShow;

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is already in place when the base activity
        // does its own setup.
        initTheme();
        super.onCreate(savedInstanceState);
        // Passes the saved state to the passcode protection helper; savedInstanceState is null on
        // a first creation and non-null when the activity is restored.
        AppProtectionUtilsCompat.handleActivityState(this, savedInstanceState);
        Bus.register(this);
    }

    /**
     * isTranslucentActivity is called from here before super.onCreate, so a subclass must answer
     * it without relying on state set up in its own onCreate.
     */
    protected void initTheme() {
        if (isTranslucentActivity()) {
            ThemeUtils.initTranslucentTheme(this);
        } else {
            ThemeUtils.initNoTranslucentTheme(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Bus.unregister in onStop, so bus events reach this activity only while it is
        // started.
        Bus.register(this);
        // Migration is checked only when no passcode prompt is due; a start that shows the prompt
        // skips the migration check entirely.
        if(isNeedToShowPassword()) {
            // Posted rather than called, so the passcode screen opens after the current start has
            // finished; the delay is 0 ms before the first onResume and 50 ms after it.
            HandlerUtils.postDelayed(this::showEnterPasswordDialog, onResumeCall ? 50 : 0);
        } else {
            doMigration();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeCall = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops delivery while the activity is not visible, so errors posted during that time are
        // not shown on a hidden screen.
        Bus.unregister(this);
    }

    /**
     * Clears the shared static flag right after opening the screen, so another activity starting
     * meanwhile does not open a second prompt.
     */
    private void showEnterPasswordDialog() {
        OpenFragmentManager.openEnterPassword(this, REQUEST_ENTER_PASSWORD);
        AppProtectionUtilsCompat.isNeedToShowPassword = false;
    }

    /**
     * All six conditions must hold: this is not a PasswordActivity, a passcode is set, the shared
     * flag asks for it, fast pass is off, isPasswordShow is false, and more time than the timeout
     * has passed since the last lock-in. With a 60000 ms timeout and a lock-in 30000 ms ago, 30000
     * > 60000 fails and no prompt opens.
     */
    private boolean isNeedToShowPassword() {
        return !PasswordActivity.class.isInstance(this) &&
                        AppProtectionUtilsCompat.isAppProtectedByPasscode() &&
                        AppProtectionUtilsCompat.isNeedToShowPassword &&
                        !AppProtectionUtilsCompat.isFastPassEnabled() &&
                        !isPasswordShow &&
                        System.currentTimeMillis() - AppProtectionUtilsCompat.getLastPasswordLockIn() >
                                AppProtectionUtilsCompat.getPasswordLockTimeout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENTER_PASSWORD) {
            // On cancel the subclass hook runs first, then the launcher is brought forward; this
            // activity is not finished and stays behind the home screen.
            if (resultCode == RESULT_CANCELED) {
                onEnterPasswordCanceled();
                goOnHomeScreen();
            } else {
                // Any result other than cancel counts as success; the flags are cleared and the
                // hook runs 500 ms later on the handler, not at once.
                HandlerUtils.postDelayed(() -> {
                    isPasswordShow = false;
                    AppProtectionUtilsCompat.isNeedToShowPassword = false;
                    onEnterPasswordSuccessful();
                }, 500);
            }
        }
    }

    /**
     * Same passcode, flag and timeout test as isNeedToShowPassword, but without the
     * PasswordActivity and isPasswordShow checks, so any subclass can ask whether a passcode is
     * due.
     */
    protected boolean isEnterPasswordRequired() {
        return
                AppProtectionUtilsCompat.isAppProtectedByPasscode() &&
                        AppProtectionUtilsCompat.isNeedToShowPassword &&
                        !AppProtectionUtilsCompat.isFastPassEnabled() &&
                        System.currentTimeMillis() - AppProtectionUtilsCompat.getLastPasswordLockIn() >
                                AppProtectionUtilsCompat.getPasswordLockTimeout();
    }

    /**
     * Runs 500 ms after the passcode screen returns a non-cancel result; empty by default.
     */
    protected void onEnterPasswordSuccessful() { }

    /**
     * Runs before the user is sent to the home screen after cancelling the passcode; empty by
     * default.
     */
    protected void onEnterPasswordCanceled() { }
    //</editor-fold>

    //<editor-fold desc="Permissions">

    /**
     * Неважные разрешения: callback вызывается в любом случае,
     * при отказе показывается сообщение об ошибке.
     */
    @Override
    public void requestNotImportantPermissions(EndCallback callback, int permissionErrorMsg, PERMISSION... permissions) {
        // Both outcomes end in callOnEnd, so the caller goes on whether or not access was granted;
        // a null callback is skipped.
        PermissionsUtilsCompat.requestAll(this, new PermissionsUtilsCompat.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) callback.callOnEnd();
            }

            @Override
            public void onPermissionsDenied(boolean withAskNeverAgain) {
                if (callback != null) callback.callOnEnd();
                // After never-ask-again nothing is shown; otherwise a snackbar with
                // permissionErrorMsg follows the callback, and passing 0 suppresses it.
                if (!withAskNeverAgain) {
                    onShowPermissionsError(permissionErrorMsg);
                }
            }
        }, permissions);
    }

    /**
     * Важное разрешение: callback вызывается только если разрешение дали,
     * при отказе показывается диалог.
     */
    @Override
    public void requestImportantPermission(EndCallback callback, @NonNull PERMISSION permission) {
        // Unlike the unimportant case, a denial never calls the callback, so the caller's
        // follow-up runs only after a grant.
        PermissionsUtilsCompat.requestAll(this, new PermissionsUtilsCompat.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) callback.callOnEnd();
            }

            @Override
            public void onPermissionsDenied(boolean withAskNeverAgain) {
                // After never-ask-again the denial stays silent; otherwise a dialog names the
                // denied permission.
                if (!withAskNeverAgain) {
                    onShowPermissionsError(permission);
                }
            }
        }, permission);
    }

    /**
     * Вызывается, когда пользователь закрыл диалог об отказе в важном разрешении.
     */
    public void onImportantPermissionCanceled(PERMISSION permission) { }

    //<editor-fold desc="permissions errors">
    public void onShowPermissionsError(int titleResId) {
        // A resource id of 0 stands for no message, so no snackbar is built.
        if (titleResId != 0)
            SnackbarCompat.getInstance(this, titleResId).show();
    }

    public void onShowPermissionsError(PERMISSION permission) {
        // The dialog cannot be dismissed with back or an outside tap; its positive button is the
        // only way out, and it forwards to onImportantPermissionCanceled so a subclass can react
        // to the refusal.
        new MaterialDialog.Builder(this)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(R.string.old_permission_needed_title)
                .content(getString(R.string.old_permission_needed_content, permission.name()))
                .positiveColorRes(R.color.primary)
                .positiveText(R.string.text_ok_change_tags_activity)
                .onPositive((materialDialog, dialogAction) -> {
                    onImportantPermissionCanceled(permission);
                })
                .cancelable(false)
                .show();
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Methods">
    private void goOnHomeScreen() {
        // ACTION_MAIN with CATEGORY_HOME opens the launcher, sending the app to the background
        // without finishing this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    protected abstract boolean isTranslucentActivity();
    //</editor-fold>

    //<editor-fold desc="EXCEPTIONS. EVENT BUS">

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoteIsMoreThanLimitException e) {
        // Each limit type opens its own dialog; any other type does nothing.
        switch (e.getType()) {
            case QUOTA:
                FullLimitDialog.quotaLimit(NimbusActivity.this);
                break;
            case NOTE:
                FullLimitDialog.noteSizeLimit(NimbusActivity.this);
                break;
            case ATTACHMENT:
                FullLimitDialog.attachmentSizeLimit(NimbusActivity.this);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NimbusException event) {
        // Maps server error codes to user messages; codes not listed fall through to the default
        // branch.
        switch (event.getError()) {
            case INTERNAL_SERVER_ERROR:
                Toast.makeText(this, getString(R.string.text_internal_server_error), Toast.LENGTH_LONG).show();
                break;
            // This code shows nothing to the user.
            case COUNT_ITEMS_QUOTA_EXCEED:
                break;
            case USER_ALREADY_EXISTS:
                Toast.makeText(this,
                        String.format(getString(R.string.text_user_is_already_exist), "Email"),
                        Toast.LENGTH_LONG).show();
                break;
            case AUTH_FAILED:
                Toast.makeText(this, getString(R.string.text_authorization_failed), Toast.LENGTH_LONG).show();
                Logger.d("currentActivity:", "curr:" + this);
                // Logs out after a failed authorization unless the current screen is
                // StartupActivity; the exact class-name comparison means a subclass of
                // StartupActivity would still log out.
                if (!this.getClass().getName().equals(StartupActivity.class.getName()))
                    new LogoutManager(this).logout();
                break;
            case ERROR_INVALID_USERNAME:
                Toast.makeText(this, "Some error. Invalid username. Crash report was send", Toast.LENGTH_LONG).show();
                // Reports a new exception built from the error code rather than the posted event
                // object.
                Crashlytics.logException(new NimbusException(event.getError()));
                break;
            case WRONG_ARGUMENTS_COUNT:
                Toast.makeText(this, "Some error. Wrong arguments count. Crash report was send", Toast.LENGTH_LONG).show();
                break;
            case FACEBOOK_PHONE:
                Toast.makeText(this, R.string.facebook_phone_error, Toast.LENGTH_LONG).show();
                break;
            // Any other code shows its enum name in a toast and is reported to Crashlytics.
            default:
                Toast.makeText(this, "Error: " + event.getError().toString(), Toast.LENGTH_LONG).show();
                Crashlytics.logException(new NimbusException(event.getError()));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnknownHostException event) {
        Toast.makeText(this, getString(R.string.text_cannot_connect_to_server), Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketTimeoutException event) {
        Toast.makeText(this, getString(R.string.text_server_dont_responding), Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadAttachmentException event) {
        // Reuses the server-not-responding text, this time as a snackbar instead of a toast.
        SnackbarCompat.getInstance(this, getString(R.string.text_server_dont_responding)).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoConnectionException event) {
        SnackbarCompat.getInstance(this, getString(R.string.text_no_connection)).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnlyWifiConnectionException event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IllegalStateException e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NullPointerException e) {
        // Only reported to Crashlytics; the user sees nothing.
        Crashlytics.logException(e);
    }

    /**
     * No thread mode is given, so EventBus uses its default POSTING mode and this runs on the
     * posting thread. It looks up the note by its global id in the local database and puts its
     * title into the message.
     */
    @Subscribe
    @SuppressLint("StringFormatInvalid")
    public void onEvent(NoteIsNotDownloadedException e) {
        SnackbarCompat.getInstance(this,
                getString(R.string.text_before_please_downoad_note,
                        DaoProvider.getNoteObjDao().get(e.getGlobalId()).getTitle())).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkOnMainThreadException e) {
    }

    //</editor-fold>

    //<editor-fold desc="Migration">

    private void doMigration() {
        // The passcode screen itself never starts a migration; other activities must pass
        // isNeedMigration before MigrationManager is asked whether a migration is pending.
        if (!PasswordActivity.class.isInstance(this)) {
            if (!isNeedMigration()) return;
            MigrationManager migrationManager = new MigrationManager();
            if (migrationManager.checkIfNeedMigration()) {
                makeMigration();
            }
        }
    }

    /**
     * Protected, so a subclass can replace the package-name test.
     */
    protected boolean isNeedMigration() {
        // The current app moves the 3.x SQLite store into the current one (PanelsActivity, as a
        // MigrationActivity); the older screens keep their notes there (DBOperation), and their
        // backup zips that file.
        return getClass().getName().startsWith("co.lorretia.");
    }

    private void makeMigration() {
        // The static in-progress flag keeps an activity that starts during a running migration
        // from launching a second one.
        if (!MigrationManager.isIsInMigration()) {
            new MigrationManager().migrate(new MigrationManager.MigrationListener() {
                @Override
                public void onMigrationStarted() {
                    showMigrationDialog();
                }

                @Override
                public void onMigrationFinished() {
                    // Both the finish and error paths post a SpecialEvent keyed by
                    // MigrationManager and restart time and location reminders, so listeners and
                    // reminders resume whether or not the migration succeeded; the error path also
                    // shows a snackbar.
                    hideMigrationDialog();
                    Bus.post(new SpecialEvent(MigrationManager.class));
                    ReminderServiceManager.startAllTimeReminders();
                    ReminderServiceManager.startAllLocationReminders();
                }

                @Override
                public void onMigrationError() {
                    hideMigrationDialog();
                    showMigrationError();
                    Bus.post(new SpecialEvent(MigrationManager.class));
                    ReminderServiceManager.startAllTimeReminders();
                    ReminderServiceManager.startAllLocationReminders();
                }

                @Override
                public void onMigrationProgressChanged(int resNameId, int current, int max) {
                    updateMigrationDialog(resNameId, current, max);
                }
            });
        }
    }


    public void showMigrationDialog() {
        // Dismisses any dialog left from an earlier run before replacing the field, so only one
        // progress dialog is on screen at a time.
        if (migrationDialog != null && migrationDialog.isShowing()) {
            migrationDialog.dismiss();
        }
        migrationDialog = new MaterialDialog.Builder(this)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(R.string.text_database_migration)
                .cancelable(false)
                .show();
    }

    public void showMigrationError() {
        SnackbarCompat.getInstance(this, R.string.migration_error).show();
    }

    public void hideMigrationDialog() {
        // An IllegalArgumentException from dismiss is printed rather than thrown, so the finish
        // and error callbacks still go on to post the event and restart reminders.
        try {
            if (migrationDialog != null && migrationDialog.isShowing()) {
                migrationDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void updateMigrationDialog(int titleResId, int current, int max) {
        // Builds the content from the step name and counts; for example, a step resource with
        // current 3 and max 10 shows as that name followed by ": 3/10".
        migrationDialog.setContent(getString(titleResId) + ": " + current + "/" + max);
    }


    //</editor-fold>

    private interface PermissionCallback {
        void granted();

        void denied();
    }

    public enum PASS_MODE implements Serializable{
        PASS_ON, PASS_OFF
    }
}
