/*
 * Runs one sync per start while no other sync is running app-wide. It reads header or full sync
 * from the account, marks App's running sync type, posts a start event, then checks the connection
 * and runs the matching NimbusSyncProvider sync on a new thread. On the main thread, success or
 * failure removes the sync notification, resets the running type to NONE, posts a finish or FAILED
 * event and stops the service. A start during another sync leaves that sync alone.
 */
package co.lorretia.note.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import co.lorretia.core.bus.Bus;
import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.RxConnectionChecker;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.sync.NimbusSyncProvider;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Started service that runs one full or header sync at a time (the account setting picks which)
 * and stops itself when it ends. The app-wide running sync type gates it.
 */
public class NimbusSyncService extends Service implements NimbusSyncProvider.INimbusSyncService {

    private Disposable syncDisposable = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public Service instance() {
        return this;
    }

    @Override
    public String getString(int resId, String... vars) {
        // The cast passes the strings as separate format arguments rather than one array argument.
        return super.getString(resId, (Object[]) vars);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The running type is set before the work starts, so a second start during the sync goes
        // to the else branch instead of starting another.
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {
            boolean isHeaderSync = NimbusSDK.getAccountManager().getSyncTypeIsHeader();
            App.setRunningSyncType(isHeaderSync ? App.SYNC_TYPES.HEADER : App.SYNC_TYPES.FULL);
            Bus.post(new SyncStatusChangedEvent(isHeaderSync ? SyncStatusChangedEvent.STATUS.HEADER_START : SyncStatusChangedEvent.STATUS.FULL_START));

            if (syncDisposable != null && !syncDisposable.isDisposed()) {
                syncDisposable.dispose();
            }
            // The emitted value is never looked at, so any emission starts the sync; only an
            // exception from the connection check skips it and reaches the error handler.
            syncDisposable = RxConnectionChecker.checkConnection()
                    .subscribeOn(Schedulers.newThread())
                    .flatMapCompletable(i -> isHeaderSync ? NimbusSyncProvider.headerSync(this) : NimbusSyncProvider.fullSync(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        SyncServiceNotificationManager.removeNotification(this);
                        App.setRunningSyncType(App.SYNC_TYPES.NONE);
                        // Only a successful sync sets this flag; the error path sets
                        // wasSyncInterrupted instead.
                        App.setIsFirstSync(true);
                        Bus.post(new SyncStatusChangedEvent(isHeaderSync ? SyncStatusChangedEvent.STATUS.HEADER_FINISH : SyncStatusChangedEvent.STATUS.FULL_FINISH));
                        stopSelf();
                    }, e -> {
                        Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FAILED));
                        SyncServiceNotificationManager.removeNotification(this);
                        // Resetting to NONE here lets the next start run a sync again after a
                        // failure.
                        App.setRunningSyncType(App.SYNC_TYPES.NONE);
                        App.wasSyncInterrupted = true;
                        NimbusErrorHandler.catchError(e);
                        stopSelf();
                    });
        } else if (syncDisposable == null || syncDisposable.isDisposed()) {
            stopSelf();
        }
        // A killed service is not restarted with this command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // An unfinished sync is disposed here, so neither handler runs after the service is gone.
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
        }
        super.onDestroy();
    }
}
