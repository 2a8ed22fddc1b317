/*
 * Signs the user out and returns the app to the startup screen in offline-account mode. logout
 * first asks NimbusSyncProvider to end the server session, unless fake is set, then always runs
 * the same local steps. It stops sync, clears the account session and restarts StartupActivity as
 * a fresh task. It then switches the SDK and workspace to the offline account, creates the
 * important-for-work folders and refreshes widgets. The Context given to the constructor is used
 * to start the activity and, when it is a NimbusActivity, is finished.
 */
package co.lorretia.note.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.activities.base.NimbusActivity;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.utils.sync.NimbusSyncProvider;
import co.lorretia.note.utils.sync.SyncManager;

import com.norneno.nimbussdk.net.NimbusSDK;

public class LogoutManager {

    private Context context;

    public LogoutManager(Context context) {
        this.context = context;
    }

    public void logout() {
        logout(false);
    }

    /**
     * fake: there is no server session to end (the offline account going to sign in), so only the
     * local teardown runs.
     */
    @SuppressLint("CheckResult")
    public void logout(boolean fake) {
        if (fake) {
            stopSyncServices();
            goOnStartActivity();
            NimbusSDK.getAccountManager().enableOfflineAccount();
            WorkSpaceManager.enableOffLineAccount();
            DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
            WidgetUpdater.updateAllWidgets();
            return;
        }
        // Success and error run identical teardown, so the device is signed out locally even when
        // the server request fails.
        NimbusSyncProvider.logout().subscribe(o -> {
            stopSyncServices();
            goOnStartActivity();
            NimbusSDK.getAccountManager().enableOfflineAccount();
            WorkSpaceManager.enableOffLineAccount();
            DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
            WidgetUpdater.updateAllWidgets();
        }, throwable -> {
            stopSyncServices();
            goOnStartActivity();
            NimbusSDK.getAccountManager().enableOfflineAccount();
            WorkSpaceManager.enableOffLineAccount();
            DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();
            WidgetUpdater.updateAllWidgets();
        });
    }

    private void clearPreferences() {
        NimbusSDK.getAccountManager().clearAccountSession();
    }

    private void stopSyncServices() {
        SyncManager.stopAllSync();
    }

    /**
     * Clears the account session before building the intent. NEW_TASK with CLEAR_TASK drops the
     * existing back stack so the user can't navigate back into signed-in screens. The NEW_TASK
     * flag also lets a non-activity context start it.
     */
    public void goOnStartActivity() {
        clearPreferences();
        App.setFirstAppStartedAfterClose(false);
        AppConf.get().setSyncTypeIsHeader(true);

        Intent newActivity = StartupActivity.Companion.getStartIntent(context);
        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Called before startActivity, so the startup screen sees this configuration change when
        // it launches.
        AppConf.get().makeFastPass();

        context.startActivity(newActivity);
        if (context instanceof NimbusActivity) {
            ((NimbusActivity) context).finish();
        }
    }
}
