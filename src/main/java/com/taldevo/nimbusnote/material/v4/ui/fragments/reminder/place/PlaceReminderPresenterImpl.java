/*
 * Keeps a place reminder's coordinates and label in memory. It loads them from the reminder store,
 * changes them from map picks, the device location or search results, and writes or deletes them
 * through the DAOs. Background work runs on RxJava threads, and results return on the main thread,
 * where the view is called only through ifViewAttachedWithLockCheck. The isReminderChanged flag
 * marks edits that are not yet saved: setLocation raises it, and updateReminder and deleteReminder
 * clear it after writing. Three disposables allow one live job of each kind; each is replaced when
 * a new job starts and disposed on detach.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.place;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManager;
import com.taldevo.nimbusnote.material.v4.utils.location.utils.GeoUtils;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;
import com.taldevo.nimbusnote.utils.AppConf;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlaceReminderPresenterImpl extends PlaceReminderPresenter {
    /**
     * True after setLocation until a save or delete finishes; isReminderExist also counts it, so a
     * place picked but not yet saved is treated as an existing reminder.
     */
    private boolean isReminderChanged = false;
    /**
     * Filled from the stored reminder or by the label lookup in setLocation; until a pending
     * lookup returns, it still describes the previous coordinates.
     */
    private String label;
    /**
     * A zero here is read by getReminderLatLng as no location chosen.
     */
    private double latitude;
    private double longitude;

    /**
     * Label lookup started by the latest setLocation; a newer call disposes it, so a late label
     * for old coordinates is never applied.
     */
    private Disposable updateReminderCoordinatesDisposable;

    private Disposable loadReminderDataDisposable;

    private Disposable loadRemindersDisposable;

    @Override
    boolean isLocationServicesAvailable() {
        return GeoUtils.isGPSTurned(App.getGlobalAppContext());
    }

    @Override
    boolean isGooglePlayServicesAvailable() {
        return GeoUtils.isGooglePlayServicesAvailable(App.getGlobalAppContext());
    }

    @Override
    boolean isReminderExist() {
        // With no view attached the store is not queried, and only the changed flag decides.
        PlaceReminderView view = getViewOrNull();

        boolean result = false;
        if (view != null) {
            result = noteObjDao.isNoteReminderExist(view.getCurrentNoteId());
        }

        // For example, with no stored row but a place already picked, this returns true.
        return result || isReminderChanged();
    }

    @Override
    void loadReminderData() {
        // Cancel a load still running so two loads cannot write the shared fields in turn.
        if (loadReminderDataDisposable != null && !loadReminderDataDisposable.isDisposed()) {
            loadReminderDataDisposable.dispose();
        }

        loadReminderDataDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(i -> {
                    // Once the user has picked a place, the stored values are not loaded, so they
                    // cannot overwrite the pick.
                    if (!isReminderChanged()) {
                        String noteGlobalId = null;
                        PlaceReminderView view = getViewOrNull();
                        if (view != null) {
                            noteGlobalId = view.getCurrentNoteId();
                        }
                        ReminderObj reminderObj = reminderObjDao.get(noteGlobalId);
                        if (reminderObj != null) {
                            latitude = reminderObj.realmGet$lat();
                            longitude = reminderObj.realmGet$lng();
                            label = reminderObj.realmGet$label();
                        }
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // The map is animated to the loaded place only when a reminder exists;
                    // otherwise it is left as it is.
                    if (isReminderExist()) {
                        ifViewAttachedWithLockCheck(PlaceReminderView::updateWithAnimMapView);
                    }
                });
    }


    @Override
    boolean isReminderChanged() {
        return isReminderChanged;
    }

    @Override
    void setIsReminderChanged(boolean isReminderChanged) {
        this.isReminderChanged = isReminderChanged;
    }

    @Override
    void deleteReminder() {
        // This job is not kept in a field, so detachView does not dispose it; its view callback
        // still goes through the attached check.
        ObservableCompat.getAsync()
                .map(i -> {
                    String noteGlobalId = null;
                    PlaceReminderView view = getViewOrNull();
                    if (view != null) {
                        noteGlobalId = view.getCurrentNoteId();
                    }

                    // Without a note id nothing is written, but the flag is still cleared and the
                    // view still gets onReminderDeleted.
                    if (noteGlobalId != null) {
                        reminderObjDao.deleteReminderFromTimeReminderI(noteGlobalId);
                        // The note is given a null label, the counterpart of the label that
                        // updateReminder writes.
                        noteObjDao.updateNoteFromLocationReminderI(noteGlobalId, null);
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    isReminderChanged = false;
                    ifViewAttachedWithLockCheck(PlaceReminderView::onReminderDeleted);
                });
    }

    @Override
    void updateReminder() {
        ObservableCompat.getAsync()
                .map(i -> {
                    String noteGlobalId = null;
                    PlaceReminderView view = getViewOrNull();
                    if (view != null) {
                        noteGlobalId = view.getCurrentNoteId();
                    }

                    if (noteGlobalId != null) {
                        // Writes the label held at this moment, which can belong to the earlier
                        // coordinates if the lookup has not finished.
                        reminderObjDao.updateReminderFromLocationReminderI(noteGlobalId, latitude, longitude, getReminderLabel());
                        noteObjDao.updateNoteFromLocationReminderI(noteGlobalId, getReminderLabel());
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    isReminderChanged = false;
                    ifViewAttachedWithLockCheck(PlaceReminderView::onReminderUpdated);
                });
    }

    @Override
    void setLocation(double latitude, double longitude) {
        setLocation(latitude, longitude, false);
    }

    @Override
    void setLocation(double latitude, double longitude, boolean withAnimation) {
        // The flag is raised before the label lookup, so a back press right after a pick still
        // saves it.
        isReminderChanged = true;
        this.latitude = latitude;
        this.longitude = longitude;

        // Dispose the older lookup so that only the label for the newest coordinates reaches the
        // view.
        if (updateReminderCoordinatesDisposable != null && !updateReminderCoordinatesDisposable.isDisposed()) {
            updateReminderCoordinatesDisposable.dispose();
        }

        // The lookup reads the fields when it runs on the new thread, so it uses the newest
        // coordinates even after repeated calls.
        updateReminderCoordinatesDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .flatMap(i -> ReminderLabelUtils.getLocationReminderLabelAsObservable(this.latitude, this.longitude))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(label -> {
                    // The map is redrawn only after the label arrives, so the view sees
                    // coordinates and label together.
                    this.label = label;

                    ifViewAttachedWithLockCheck(view -> {
                        if (withAnimation) {
                            view.updateWithAnimMapView();
                        } else {
                            view.updateMapView();
                        }
                    });
                });
    }


    @Override
    LatLng getReminderLatLng() {
        // A zero in either coordinate gives null; (0.0, 0.0) and (48.8, 0.0) both return null.
        return (latitude != 0 && longitude != 0) ? new LatLng(latitude, longitude) : null;
    }

    @Override
    void primaryMoveToCurrentLocation() {
        // Centering on the device at start is not an edit: the flag raised by setLocation is
        // lowered at once, though the label lookup still runs.
        GeofencingManager.location(location -> {
            setLocation(location.getLatitude(), location.getLongitude(), true);
            isReminderChanged = false;
        });
    }

    @Override
    Location getCurrentLocation() {
        return GeofencingManager.getLastLocation();
    }

    @Override
    void moveToCurrentLocation() {
        // Unlike primaryMoveToCurrentLocation, this leaves the flag raised, so the new place is
        // saved when the screen is left.
        GeofencingManager.location(location -> setLocation(location.getLatitude(), location.getLongitude(), true));
    }

    @Override
    void loadRemindersList() {
        if (loadRemindersDisposable != null && !loadRemindersDisposable.isDisposed()) {
            loadRemindersDisposable.dispose();
        }

        loadRemindersDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    String noteGlobalId = null;
                    PlaceReminderView view = getViewOrNull();
                    if (view != null) {
                        noteGlobalId = view.getCurrentNoteId();
                    }
                    // With no view attached, the DAO is asked with a null id.
                    return reminderObjDao.getNoteRemindersList(noteGlobalId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onPlaceItemsLoaded(items)));
    }

    @Override
    void handleSearchResult(Intent data) {
        if (data != null) {
            // A missing extra defaults to 0.0, and the zero check below then ignores the result.
            double latitude = data.getDoubleExtra("extra_latitude", 0.0d);
            double longitude = data.getDoubleExtra("extra_longitude", 0.0d);

            if (latitude != 0 && longitude != 0) {
                setLocation(latitude, longitude, true);
            }
        }
    }

    @Override
    boolean isShowedPlaceReminderTooltip() {
        // Returns the stored need-to-show flag as it stands.
        return AppConf.get().isNeedToShowPlaceReminderTooltip();
    }

    @Override
    void invertShowedPlaceReminderTooltip() {
        AppConf appConf = AppConf.get();
        // Each call flips the stored flag, so two calls restore it.
        appConf.setShowedPlaceReminderTooltip(!appConf.isNeedToShowPlaceReminderTooltip());
    }

    @Override
    String getReminderLabel() {
        return label;
    }

    @Override
    public void detachView(boolean retainInstance) {
        // The base class detaches first, and then every job still held in a field is disposed.
        super.detachView(retainInstance);

        if (updateReminderCoordinatesDisposable != null && !updateReminderCoordinatesDisposable.isDisposed()) {
            updateReminderCoordinatesDisposable.dispose();
        }

        if (loadReminderDataDisposable != null && !loadReminderDataDisposable.isDisposed()) {
            loadReminderDataDisposable.dispose();
        }

        if (loadRemindersDisposable != null && !loadRemindersDisposable.isDisposed()) {
            loadRemindersDisposable.dispose();
        }
    }
}
