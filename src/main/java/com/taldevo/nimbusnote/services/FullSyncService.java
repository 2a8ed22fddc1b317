/*
 * Starts a full sync on a background thread when no sync of any type is running and the device is
 * connected, and otherwise ignores the start request. Callbacks from FullSyncManager update the
 * app-wide running sync type and post EventBus events for the UI. The type moves between HEADER
 * and FULL as the manager reports phases, and back to NONE at the end. The service stops itself on
 * full finish or failure.
 */
package com.taldevo.nimbusnote.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.FullSyncEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.FullSyncUpdateProgressEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.HeaderSyncEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdateNotesListEvent;
import com.taldevo.nimbusnote.net.syncmanagers.FullSyncManager;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;

import de.greenrobot.event.EventBus;

public class FullSyncService extends Service {
    private String TAG = "TEST";

    /**
     * Static, so it is shared across service instances; only onFullSyncFinished clears it.
     */
    private static FullSyncManager fullSyncManager;
    private EventBus eventBus = App.getEventBus();

    /**
     * Last progress reported by the manager, kept static so other classes can read it without
     * binding; neither field is reset when a sync ends.
     */
    public static int currentProgress = 0;
    public static int maxProgress = 0;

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
                // Set before the thread starts, so a second start request arriving meanwhile sees
                // a running sync and does nothing.
                App.setRunningSyncType(App.SYNC_TYPES.FULL);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The count of notes available for download is read on the worker thread
                        // and handed to the manager.
                        fullSyncManager = new FullSyncManager(App.getDBOperation().getAllNotesCountForDownload(), new FullSyncManager.SyncStateListener() {
                            @Override
                            public void onHeaderSyncStarted() {
                                App.setRunningSyncType(App.SYNC_TYPES.HEADER);
                                eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.STARTED));
                            }

                            // Reports the full sync as finished but, unlike onFullSyncFinished,
                            // neither stops the service nor clears the manager.
                            @Override
                            public void onHeaderSyncFinished() {
                                App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                eventBus.post(new FullSyncEvent(FullSyncEvent.STATES.FINISHED));
                            }

                            // Posts the same final progress value as onFullSyncFinished, but no
                            // FullSyncEvent.
                            @Override
                            public void onSyncFailed() {
                                App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                eventBus.post(new FullSyncUpdateProgressEvent(8));
                                stopSelf();
                            }

                            @Override
                            public void onSyncUpdateUI() {
                                eventBus.post(new UpdateNotesListEvent());
                            }
                            @Override
                            public void onFullSyncStarted() {
                                App.setRunningSyncType(App.SYNC_TYPES.FULL);
                                eventBus.post(new FullSyncEvent(FullSyncEvent.STATES.STARTED));
                                eventBus.post(new FullSyncUpdateProgressEvent(0));
                            }

                            @Override
                            public void onFullSyncFinished() {
                                fullSyncManager = null;
                                App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                eventBus.post(new FullSyncEvent(FullSyncEvent.STATES.FINISHED));
                                eventBus.post(new FullSyncUpdateProgressEvent(8));
                                stopSelf();
                            }

                            @Override
                            public void onCurrentProgressChanged(int CurrentProgress, int MaxProgress) {
                                currentProgress = CurrentProgress;
                                maxProgress = MaxProgress;

                                eventBus.post(new FullSyncUpdateProgressEvent(currentProgress, maxProgress));
                            }
                        });

                        fullSyncManager.exec();
                    }
                }).start();
            }
        }
        // Returns the Service default whether or not a sync was started.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
