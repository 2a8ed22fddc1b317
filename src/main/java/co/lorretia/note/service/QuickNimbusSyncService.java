/*
 * Runs a one-shot quick sync through NimbusSyncProvider, using App's running-sync type as a shared
 * lock. onStartCommand starts a sync only while an activity is started and no sync type is set. A
 * connection check on a new thread feeds quickSync, and the result is handled on the main thread.
 * Success resets the type to NONE and stops the service. An error posts a FAILED status, resets
 * the type, passes the error to NimbusErrorHandler, sets wasSyncInterrupted and stops. onDestroy
 * disposes the subscription, which cancels any sync still in flight.
 */
package co.lorretia.note.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;
import co.lorretia.note.app.App;
import co.lorretia.note.utils.RxConnectionChecker;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.sync.NimbusSyncProvider;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QuickNimbusSyncService extends Service implements NimbusSyncProvider.INimbusSyncService {

    /**
     * Holds the running sync chain so that a new start or onDestroy can cancel it.
     */
    private Disposable syncDisposable;

    @Override
    public void onCreate() {
        super.onCreate();
        if (DeviceUtils.isOreoV26()){
            SyncServiceNotificationManager.showNotification(this, R.string.text_synchronization);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("QuickNimbusSyncService", "onDestroy");
        if (syncDisposable != null && !syncDisposable.isDisposed()){
            syncDisposable.dispose();
        }
        if (DeviceUtils.isOreoV26()){
            SyncServiceNotificationManager.removeNotification(this);
        }
        super.onDestroy();
    }

    @Override
    public Service instance() {
        return this;
    }

    @Override
    public String getString(int resId, String... vars) {
        // The cast passes the strings as the format-argument array rather than as one argument.
        return super.getString(resId, (Object[]) vars);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no started activity, the service stops at once and no sync begins.
        if (!App.isIsActivityStart()) {
            stopSelf();
        } else
        if (App.getRunningSyncType() == App.SYNC_TYPES.NONE) {

            // The type is set before the chain is built, so any start that arrives meanwhile sees
            // a sync in progress and does not begin a second one.
            App.setRunningSyncType(App.SYNC_TYPES.HEADER);


            // Drops any leftover subscription so that only one sync chain is held at a time.
            if (syncDisposable != null && !syncDisposable.isDisposed()) syncDisposable.dispose();
            Log.d("QuickNimbusSyncService", "onStartCommand");
            syncDisposable = RxConnectionChecker.checkConnection()
                    .subscribeOn(Schedulers.newThread())
                    .flatMap(i -> NimbusSyncProvider.quickSync(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        Log.d("QuickNimbusSyncService", "subscribe complete");
                        App.setRunningSyncType(App.SYNC_TYPES.NONE);
                                // After a successful quick sync, the first-sync flag is set to
                                // true.
                                App.setIsFirstSync(true);
                                QuickNimbusSyncService.this.stopSelf();
                    }, e -> {
                        Log.d("QuickNimbusSyncService", "subscribe error");
                        Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FAILED));
                        App.setRunningSyncType(App.SYNC_TYPES.NONE);
                        NimbusErrorHandler.catchError(e);
                        // Marks the sync as interrupted for code elsewhere that reads App, after
                        // the type has already been freed.
                        App.wasSyncInterrupted = true;
                        QuickNimbusSyncService.this.stopSelf();
                    });
        } else if (syncDisposable == null || syncDisposable.isDisposed()) {
            stopSelf();
        }

        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
