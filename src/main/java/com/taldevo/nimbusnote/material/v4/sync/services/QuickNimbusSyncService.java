/*
 * Android service that runs the quick sync when no sync is recorded as running. While it runs, the
 * app-wide running type is set to HEADER. The subscription is built directly in onStartCommand,
 * with the connection check subscribed on a new thread and the result delivered on the main
 * thread. Completion and failure both clear the sync notification and reset the type to NONE;
 * failure also posts a FAILED status event and forwards the error to the error handler. onDestroy
 * disposes a pending subscription.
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
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QuickNimbusSyncService extends Service {

    private Disposable syncDisposable = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            // Recorded before the async work starts, so a second start request made meanwhile sees
            // HEADER and is ignored.
            App.setRunningSyncType(App.SYNC_TYPES.HEADER);

            if (syncDisposable != null && !syncDisposable.isDisposed()) {
                syncDisposable.dispose();
            }
            syncDisposable = RxConnectionChecker.checkConnection().subscribeOn(Schedulers.newThread())
                    .flatMap(i -> NimbusSyncProvider.quickSync(this))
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
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
            // Only HEADER is cleared, so a different sync type recorded by another service is left
            // as it is.
            if (App.getRunningSyncType() == App.SYNC_TYPES.HEADER) {
                App.setRunningSyncType(App.SYNC_TYPES.NONE);
            }
        }
    }
}
