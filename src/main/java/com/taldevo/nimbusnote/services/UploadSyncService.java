/*
 * Runs an upload sync when no sync is running and the device is connected. It maps the manager's
 * finish and failure to HeaderSyncEvent states and stops itself afterward.
 */
package com.taldevo.nimbusnote.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.HeaderSyncEvent;
import com.taldevo.nimbusnote.net.syncmanagers.UploadSyncManager;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;

import de.greenrobot.event.EventBus;

public class UploadSyncService extends Service {
    private String TAG = "HeaderSyncService";

    private UploadSyncManager syncManager;
    private EventBus eventBus = App.getEventBus();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App.getRunningSyncType();
        //if no any sync currently running
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            //if internet is connected
            if (ConnectionChecker.isConnected(App.getGlobalAppContext())) {
                // The running type is not changed when the upload starts; both callbacks set it to
                // NONE when it ends.
                new Thread(() -> {
                    // The manager is built on this worker thread, but its handler uses the main
                    // looper, so both callbacks and stopSelf run on the main thread.
                    syncManager = new UploadSyncManager(new UploadSyncManager.HeaderSyncStateListener() {
                        // Upload success posts UPLOAD_FINISHED, while failure posts the same
                        // FAILED state the header sync service uses.
                        @Override
                        public void onHeaderSyncFinished() {
                            App.setRunningSyncType(App.SYNC_TYPES.NONE);
                            eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.UPLOAD_FINISHED));
                            stopSelf();
                        }

                        @Override
                        public void onSyncFailed() {
                            App.setRunningSyncType(App.SYNC_TYPES.NONE);
                            eventBus.post(new HeaderSyncEvent(HeaderSyncEvent.STATES.FAILED));
                            stopSelf();
                        }
                    });

                    syncManager.exec();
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
