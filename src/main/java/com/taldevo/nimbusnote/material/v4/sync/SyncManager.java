/*
 * Starts and stops the sync services based on app state, account state and connectivity. Each
 * start is skipped while App reports a running sync type other than NONE, and stopAllSync resets
 * that type to NONE so later starts can proceed.
 */
package com.taldevo.nimbusnote.material.v4.sync;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.content.Intent;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.sync.services.NimbusSyncService;
import com.taldevo.nimbusnote.material.v4.sync.services.QuickNimbusSyncService;
import com.taldevo.nimbusnote.utils.LogoutManager;
import com.norneno.nimbussdk.net.NimbusSDK;

public class SyncManager {

    public static void autoSync() {
        // The first call after the app starts sets the flag and starts the full NimbusSyncService
        // without any connectivity check; later calls take the quick path.
        if (!App.isFirstAppStartedAfterClose()) {
            App.setFirstAppStartedAfterClose(true);
            if (!NimbusSDK.getAccountManager().isOfflineAccount() && App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
                App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
            }
        } else {
            // Later calls start QuickNimbusSyncService only with a usable connection, an online
            // account, no running sync and at least one dirty note, folder or tag.
            if (ConnectionChecker.isConnect()) {
                if (!NimbusSDK.getAccountManager().isOfflineAccount() && App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
                    boolean isDirtyNotes = DaoProvider.getNoteObjDao().isAvailableNotesForSync();
                    boolean isDirtyFolders = DaoProvider.getFolderObjDao().isAvailableFoldersForSync();
                    boolean isDirtyTags = DaoProvider.getTagObjDao().isAvailableTagsForUpload();

                    if (isDirtyNotes || isDirtyFolders || isDirtyTags) {
                        // On Android 8.0 and later, startForegroundService is used, and the
                        // started service must then call startForeground promptly.
                        if (DeviceUtils.isOreoV26()) {
                            App.getGlobalAppContext().startForegroundService(new Intent(App.getGlobalAppContext()
                                    , QuickNimbusSyncService.class));
                        } else {
                            App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext()
                                    , QuickNimbusSyncService.class));

                        }
                    }
                }
            }
        }
    }

    public static void sync() {
        // An unauthorized account is logged out instead of being synced.
        if (!NimbusSDK.getAccountManager().isAuthorized()) {
            new LogoutManager(App.getGlobalAppContext()).logout();
            return;
        }

        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            // The chosen service depends on the version: the quick service on Android 8.0 and
            // later, the full one below.
            if (DeviceUtils.isOreoV26()) {
                App.getGlobalAppContext().startForegroundService(new Intent(App.getGlobalAppContext(), QuickNimbusSyncService.class));
            } else {
                App.getGlobalAppContext().startService(new Intent(App.getGlobalAppContext(), NimbusSyncService.class));
            }
        }
    }

    public static void stopAllSync() {
        if (NimbusSDK.getAccountManager().isAuthorized()) {
            // Does nothing when not authorized; otherwise clears the running type before stopping
            // both services.
            App.setRunningSyncType(App.SYNC_TYPES.NONE);

            Context context = App.getGlobalAppContext();

            Intent intent = new Intent(context, NimbusSyncService.class);
            context.stopService(intent);

            intent = new Intent(context, QuickNimbusSyncService.class);
            context.stopService(intent);
        }
    }
}
