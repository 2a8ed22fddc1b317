/*
 * Maps the four SYNC_TYPES values to their sync service classes and starts or stops those services
 * with explicit Intents. Every call goes through the application context taken at construction, so
 * an instance can be built from any thread without an activity. stopAllSyncServices sends a stop
 * for each of the four types, whether or not it is running.
 */
package com.taldevo.nimbusnote.material.v3.net;

import android.content.Context;
import android.content.Intent;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.services.FullSyncService;
import com.taldevo.nimbusnote.services.HeaderSyncService;
import com.taldevo.nimbusnote.services.PrioritySyncService;
import com.taldevo.nimbusnote.services.UploadSyncService;

public class SyncServiceManager {

    /**
     * The application context, so a manager never holds on to an activity.
     */
    private Context context;

    public enum SYNC_TYPES {
        FULL,
        HEADER,
        PRIORITY,
        UPLOAD
    }

    public SyncServiceManager() {
        context = App.getGlobalAppContext();
    }

    /**
     * Starting service with given sync type
     *
     * @param syncType - sync type
     */
    public void startService(SYNC_TYPES syncType) {
        startService(getSyncServiceClassByType(syncType));
    }

    /**
     * Forcibly stopping service with given sync type
     *
     * @param syncType - sync type
     */
    public void stopService(SYNC_TYPES syncType) {
        killService(getSyncServiceClassByType(syncType));
    }

    /**
     * Forcibly stopping all sync services
     */
    public void stopAllSyncServices() {
        stopService(SYNC_TYPES.HEADER);
        stopService(SYNC_TYPES.PRIORITY);
        stopService(SYNC_TYPES.FULL);
        stopService(SYNC_TYPES.UPLOAD);
    }

    /**
     * Each of the four enum values maps to exactly one service class; a null syncType throws a
     * NullPointerException at the switch.
     */
    private Class getSyncServiceClassByType(SYNC_TYPES syncType) {
        Class aClass = null;
        switch (syncType) {
            case HEADER:
                aClass = HeaderSyncService.class;
                break;
            case FULL:
                aClass = FullSyncService.class;
                break;
            case PRIORITY:
                aClass = PrioritySyncService.class;
                break;
            case UPLOAD:
                aClass = UploadSyncService.class;
                break;
        }
        return aClass;
    }

    private void killService(Class serviceClass) {
        // Stopping a service that is not running has no effect, which lets stopAllSyncServices
        // stop every type without checking.
        context.stopService(new Intent(context, serviceClass));
    }

    private void startService(Class serviceClass) {
        // Starting a service that is already running delivers another start command to it instead
        // of creating a second instance.
        context.startService(new Intent(context, serviceClass));
    }
}
