/*
 * Starts a header sync on a background thread when no sync is running and the device is connected,
 * and ignores start requests while any sync runs. HeaderSyncManager callbacks become EventBus
 * events and changes of the app-wide running sync type. The service stops itself when the manager
 * reports finish or failure.
 */
package com.taldevo.nimbusnote.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.HeaderSyncEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListEvent;
import com.taldevo.nimbusnote.net.syncmanagers.HeaderSyncManager;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;

import de.greenrobot.event.EventBus;

public class HeaderSyncService extends Service {
    private String TAG = "HeaderSyncService";

    /**
     * Instance field, unlike the static manager in the full sync service; a new manager is created
     * for each accepted start.
     */
    private HeaderSyncManager syncManager;
    private EventBus eventBus = App.getEventBus();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //if no any sync currently running
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            //if internet is connected
            if (ConnectionChecker.isConnected(App.getGlobalAppContext())) {
                // Claimed before the worker thread starts, so a second start request in between
                // finds a running sync and returns.
                App.setRunningSyncType(App.SYNC_TYPES.HEADER);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        syncManager = new HeaderSyncManager(new HeaderSyncManager.HeaderSyncStateListener() {
                            @Override
                            public void onHeaderSyncStarted() {
                                // The running type is set to HEADER at the check above and again
                                // when the manager reports its start.
                                App.setRunningSyncType(App.SYNC_TYPES.HEADER);
                                eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.STARTED));
                            }

                            // Finish and failure both reset the type to NONE before posting, so a
                            // start request made in response to the event is accepted.
                            @Override
                            public void onHeaderSyncFinished() {
                                App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.FINISHED));
                                stopSelf();
                            }

                            @Override
                            public void onSyncFailed() {
                                App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.FAILED));
                                stopSelf();
                            }

                            // Asks the UI to reload the notes list; it neither changes the sync
                            // type nor stops the service.
                            @Override
                            public void onSyncUpdateUI() {
                                eventBus.post(new UpdateNotesListEvent());
                            }
                        });

                        syncManager.exec();
                    }
                }).start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
