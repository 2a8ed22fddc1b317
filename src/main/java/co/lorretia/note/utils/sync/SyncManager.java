/*
 * Decides when to start or stop the background sync services. autoSync picks a full sync on the
 * first call while the app-start flag is clear, and a quick sync later when local changes are
 * pending. sync starts a full sync on demand, or logs out an account that is no longer authorized.
 * stopAllSync clears the running sync type and stops both services. All three reset
 * App.wasSyncInterrupted first, and the start paths check the running type so no service is
 * launched while a sync is recorded as running.
 */
package co.lorretia.note.utils.sync;

import android.content.Context;
import android.content.Intent;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.service.NimbusSyncService;
import co.lorretia.note.service.QuickNimbusSyncService;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.ConnectionChecker;
import co.lorretia.note.utils.LogoutManager;

import com.norneno.nimbussdk.net.NimbusSDK;

public class SyncManager {

    public static void autoSync() {
        App.wasSyncInterrupted = false;
        // Auto sync is skipped only when a first sync has already happened and sync is limited to
        // manual; before the first sync it runs whatever that setting says.
        if (!App.hasFirstSync() || !AppConf.get().isOnlyManualSyncEnabled()) {
            // The first call while the flag is clear gets a full sync and sets the flag. Later
            // calls then take the quick, change-driven branch until something clears the flag
            // again.
            if (!App.isFirstAppStartedAfterClose()) {
                App.setFirstAppStartedAfterClose(true);
                if (!NimbusSDK.getAccountManager().isOfflineAccount() && App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
                    // From Android 8 (API 26), a service started while the app may be in the
                    // background has to be started as a foreground service.
                    if (DeviceUtils.isOreoV26()) {
                        App.getGlobalAppContext().startForegroundService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
                    } else {
                        App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
                    }
                }
            } else if (ConnectionChecker.isConnect()) {
                if (!NimbusSDK.getAccountManager().isOfflineAccount() && App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
                    // The quick sync runs only if notes, folders or tags are waiting for sync;
                    // with nothing pending, no service is started.
                    boolean hasNotesForSync = DaoProvider.getNoteObjDao().isAvailableNotesForSync();
                    boolean hasFoldersForSync = DaoProvider.getFolderObjDao().isAvailableFoldersForSync();
                    boolean hasTagsForSync = DaoProvider.getTagObjDao().isAvailableTagsForUpload();
                    if (hasNotesForSync || hasFoldersForSync || hasTagsForSync) {
                        if (DeviceUtils.isOreoV26()) {
                            App.getGlobalAppContext().startForegroundService(new Intent(App.getGlobalAppContext(), QuickNimbusSyncService.class));
                        } else {
                            App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext(), QuickNimbusSyncService.class));
                        }
                    }
                }
            }
        }
    }

    public static void sync() {
        App.wasSyncInterrupted = false;
        if (!NimbusSDK.getAccountManager().isAuthorized()) {
            new LogoutManager(App.getGlobalAppContext()).logout();
        } else {
            if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
                if (DeviceUtils.isOreoV26()) {
                    App.getGlobalAppContext().startForegroundService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
                } else {
                    App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
                }
            }
        }
    }

    public static void stopAllSync() {
        App.wasSyncInterrupted = false;
        if (NimbusSDK.getAccountManager().isAuthorized()) {
            // The running type is reset before the services are stopped, so a later sync or
            // autoSync call sees NONE and can start a new service.
            App.setRunningSyncType(App.SYNC_TYPES.NONE);
            Context context = App.getGlobalAppContext();
            context.stopService(new Intent(context, NimbusSyncService.class));
            context.stopService(new Intent(context, QuickNimbusSyncService.class));
        }
    }

}
