/*
 * Android service that runs either a header sync or a full sync when started, but only if no sync
 * is recorded as running. The app-wide running sync type serves as the guard. onStartCommand asks
 * the account manager which kind to run, records it, and on a daemon thread chains a connection
 * check into that sync stream, with results observed on the main thread. Success and failure both
 * remove the sync notification and reset the running type to NONE; failure also posts a FAILED
 * status event and hands the error to the error handler. onDestroy disposes an unfinished
 * subscription and repeats that cleanup.
 */
package com.taldevo.nimbusnote.material.v4.sync.services;

import ablack13.blackhole_core.bus.Bus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.rx.net.RxConnectionChecker;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import com.taldevo.nimbusnote.material.v4.sync.rx.NimbusSyncProvider;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NimbusSyncService extends Service {

    private Disposable syncDisposable = null;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request arriving while any sync type other than NONE is recorded does nothing,
        // so overlapping requests do not launch a second sync.
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            boolean isHeaderSync = NimbusSDK.getAccountManager().getSyncTypeIsHeader();
            App.setRunningSyncType(isHeaderSync ? App.SYNC_TYPES.HEADER : App.SYNC_TYPES.FULL);
            Thread syncThread = new Thread(() -> {

                if (syncDisposable != null && !syncDisposable.isDisposed()) {
                    syncDisposable.dispose();
                }
                // The sync stream is subscribed only after the connection check emits; if the
                // check errors, the error consumer below runs instead and the sync never starts.
                syncDisposable = RxConnectionChecker.checkConnection().subscribeOn(Schedulers.newThread())
                        .flatMap(i -> isHeaderSync ? NimbusSyncProvider.headerSync(this)
                                : NimbusSyncProvider.fullSync(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(i -> {
                            SyncServiceNotificationManager.INSTANCE.removeNotification(this);
                            App.setRunningSyncType(App.SYNC_TYPES.NONE);
                        }, e -> {
                            Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FAILED));
                            SyncServiceNotificationManager.INSTANCE.removeNotification(this);
                            App.setRunningSyncType(App.SYNC_TYPES.NONE);
                            NimbusErrorHandler.catchError(e);
                        });
            });

            syncThread.setDaemon(true);
            syncThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when a subscription is still live, so a sync that already finished is
        // not reset a second time.
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
            SyncServiceNotificationManager.INSTANCE.removeNotification(this);
            App.setRunningSyncType(App.SYNC_TYPES.NONE);
        }
    }
}
