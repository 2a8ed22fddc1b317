/*
 * Decides whether a sync can start and which sync service to start, then hands the start to
 * SyncServiceManager. Each entry point starts nothing while App reports a running sync type other
 * than NONE. sync, uploadSync and uploadSyncV2 do their checks and start the service on a new
 * thread, so the caller never waits on the connection check.
 */
package com.taldevo.nimbusnote.material.v3.net;

import android.content.Context;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UnknownHostExceptionEvent;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;
import co.lorretia.note.utils.LogoutManager;

public class GlobalSyncManager {

    /**
     * Returns true and starts a header sync only when the first-start flag is unset, the user is
     * not the offline user and no sync is running. Setting the flag makes later calls return false
     * until something resets it.
     */
    public static boolean autoSync(final Context context) {

        boolean needAutoSync = true;
        SyncServiceManager serviceManager = new SyncServiceManager();

        if (App.isFirstAppStartedAfterClose() || Account.UNIQUE_USER_NAME.equals(Account.OFFLINE_UNIQUE_USER_NAME)
                || App.getRunningSyncType() != App.SYNC_TYPES.NONE) {

            needAutoSync = false;

        } else {
            App.setFirstAppStartedAfterClose(true);
            serviceManager.startService(SyncServiceManager.SYNC_TYPES.HEADER);
        }

        return needAutoSync;
    }

    /**
     * Needs a stored email and password; without both it sends the user to the start screen
     * through LogoutManager.
     */
    public static void sync(Context context) {

        if (Account.USER_EMAIL != null && Account.USER_PASSWORD != null) {

            final Context c = context;

            new Thread(() -> {
                if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {

                    // Checking for internet connection
                    if (ConnectionChecker.isConnected(c)) {
                        SyncServiceManager serviceManager = new SyncServiceManager();
                        // The preference "sync_type_is_header" defaults to true, so a header sync
                        // runs unless it has been set to false, in which case a full sync runs.
                        Account.SYNC_TYPE_IS_HEADER = App.getAppPreferences().getBoolean("sync_type_is_header", true);
                        if (Account.SYNC_TYPE_IS_HEADER) {
                            serviceManager.startService(SyncServiceManager.SYNC_TYPES.HEADER);
                        } else {
                            serviceManager.startService(SyncServiceManager.SYNC_TYPES.FULL);
                        }
                    } else {
                        // With no connection, listeners get an UnknownHostExceptionEvent instead
                        // of a sync.
                        App.getEventBus().post(new UnknownHostExceptionEvent());
                    }
                }
            }).start();
        } else {
            // If was done log out.
            new LogoutManager(context).goOnStartActivity();
        }
    }

    /**
     * Checks no credentials and posts no event when offline; with a connection and no running sync
     * it starts a header sync.
     */
    public static void uploadSync(Context context) {

        final Context c = context;

        new Thread(() -> {
            if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {

                //Checking for internet connection
                if (ConnectionChecker.isConnected(c)) {

                    SyncServiceManager serviceManager = new SyncServiceManager();

                    serviceManager.startService(SyncServiceManager.SYNC_TYPES.HEADER);
                }
            }
        }).start();
    }
    /**
     * Starts an upload sync only with stored credentials, a connection and no running sync;
     * otherwise it does nothing and reports nothing.
     */
    public static void uploadSyncV2(Context context) {

        if (Account.USER_EMAIL != null && Account.USER_PASSWORD != null) {
            final Context c = context;

            new Thread(() -> {
                if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {

                    //Checking for internet connection
                    if (ConnectionChecker.isConnected(c)) {
                        SyncServiceManager serviceManager = new SyncServiceManager();
                        serviceManager.startService(SyncServiceManager.SYNC_TYPES.UPLOAD);
                    }
                }
            }).start();
        }
    }

    /**
     * Stops all four sync services on a background thread.
     */
    public static void stopAllSyncs() {
        new Thread(() -> {
            SyncServiceManager serviceManager = new SyncServiceManager();
            serviceManager.stopAllSyncServices();
        }).start();
    }
}
