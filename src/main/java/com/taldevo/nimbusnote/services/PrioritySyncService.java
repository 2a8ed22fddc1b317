package com.taldevo.nimbusnote.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.PrioritySyncEvent;
import com.taldevo.nimbusnote.net.syncmanagers.PrioritySyncManager;
import com.taldevo.nimbusnote.synchronization.ConnectionChecker;

import de.greenrobot.event.EventBus;

/**
 * Syncs a single note by its global id. The manager is static, so isRunning and interruptService
 * work without a service instance.
 */
public class PrioritySyncService extends Service {

    private static PrioritySyncManager prioritySyncManager;
    private static String noteGlobalId;
    private EventBus eventBus = App.getEventBus();
    public static boolean isInterrupted;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The note id is taken only while idle, so a start request during a sync leaves the
        // current note unchanged. A null intent also keeps the previous id.
        if (!isRunning() && intent != null) {
            noteGlobalId = intent.getStringExtra("note_global_id");
        }

        //if internet is not connected
        if (!ConnectionChecker.isConnected(App.getGlobalAppContext())) {
            return super.onStartCommand(intent, flags, startId);
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A start request while a manager exists creates no second one.
                    if (prioritySyncManager == null) {
                        prioritySyncManager = new PrioritySyncManager(noteGlobalId, new PrioritySyncManager.SyncStateListener() {
                            @Override
                            public void onSyncFailed(String noteGlobalId) {
                                eventBus.post(new PrioritySyncEvent(noteGlobalId, PrioritySyncEvent.STATES.FAILED));
                                prioritySyncManager = null;
                            }

                            @Override
                            public void onPrioritySyncStarted(String noteGlobalId) {
                                eventBus.post(new PrioritySyncEvent(noteGlobalId, PrioritySyncEvent.STATES.STARTED));
                                // The service stops itself as soon as the sync starts. Its
                                // onDestroy then clears the interrupt flag; the manager stays
                                // until the sync finishes or fails.
                                stopSelf();
                            }

                            @Override
                            public void onPrioritySyncFinished(String noteGlobalId) {
                                eventBus.post(new PrioritySyncEvent(noteGlobalId, PrioritySyncEvent.STATES.FINISHED));
                                prioritySyncManager = null;
                                stopSelf();
                            }
                        });

                        prioritySyncManager.exec();
                    }
                }
            }).start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The manager is kept: a sync it runs goes on after the service stops, and only its finish
        // or failure lets a new start request create a manager again.
        isInterrupted = false;
        super.onDestroy();
    }

    /**
     * The flag is set even when no manager exists, and onDestroy resets it.
     */
    public static void interruptService() {
        isInterrupted = true;
        if (prioritySyncManager != null) {
            prioritySyncManager.cancel();
        }
    }

    /**
     * True from the manager's creation until it finishes or fails.
     */
    public static boolean isRunning() {
        return prioritySyncManager != null;
    }
}
