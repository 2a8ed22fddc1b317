/*
 * Keeps the picked coordinates for one note in memory and moves them between the database, the
 * device position and the map view. Coordinates come in through loadNoteLocationData (from the
 * stored note) and through setLocation (search results, the current position and direct calls),
 * and only updateLocation writes them back. The isNoteLocationChanged flag marks coordinates set
 * since the last load or save: setLocation raises it, while a successful save,
 * primaryMoveToCurrentLocation and handleBottomSheetResult clear it. loadNoteLocationData skips
 * the database read while the flag is raised. Both background loads are disposed before they rerun
 * and on detach.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.location;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.geofence.GeofencingManager;
import com.taldevo.nimbusnote.material.v4.utils.location.utils.GeoUtils;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.taldevo.nimbusnote.utils.AppConf;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChangePlacePresenterImpl extends ChangePlacePresenter {
    private boolean isNoteLocationChanged = false;
    /**
     * Zero in either coordinate means no location to getNoteLatLng and handleSearchResult.
     */
    private double latitude;
    private double longitude;

    private MapClusterItem clusterItem;

    private Disposable loadReminderDataDisposable;
    private Disposable loadPlacesDisposable;

    @Override
    boolean isLocationServicesAvailable() {
        return GeoUtils.isGPSTurned(App.getGlobalAppContext());
    }

    @Override
    boolean isGooglePlayServicesAvailable() {
        return GeoUtils.isGooglePlayServicesAvailable(App.getGlobalAppContext());
    }

    @Override
    boolean isNoteLocationExist() {
        // The one-element array lets the lambda write a result; it stays false when no view is
        // attached, so the answer then rests on the change flag alone.
        final boolean[] isNoteLocationExistBox = new boolean[1];
        ifViewAttachedWithLockCheck(view ->
                isNoteLocationExistBox[0] = noteObjDao.isNoteLocationExist(view.getCurrentNoteId()));
        return isNoteLocationExistBox[0] == true || isNoteLocationChanged();
    }

    @Override
    boolean isNoteLocationExistWithoutChanges() {
        boolean[] isNoteLocationExistBox = new boolean[1];
        ifViewAttachedWithLockCheck(view ->
                isNoteLocationExistBox[0] = noteObjDao.isNoteLocationExist(view.getCurrentNoteId()));
        return isNoteLocationExistBox[0];
    }

    @Override
    void loadNoteLocationData() {
        // Cancels a load still in flight so only the latest one writes latitude and longitude.
        if (loadReminderDataDisposable != null && !loadReminderDataDisposable.isDisposed())
            loadReminderDataDisposable.dispose();
        loadReminderDataDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(integer -> {
                    // While a pick is unsaved, the stored coordinates are not read, so the pick
                    // survives a reload.
                    if (!isNoteLocationChanged()) {
                        ChangePlaceView view = getViewOrNull();
                        if (view != null) {
                            NoteObj note = noteObjDao.get(view.getCurrentNoteId());
                            latitude = note.getLocationLat();
                            longitude = note.getLocationLng();
                        }
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> ifViewAttachedWithLockCheck(view -> {
                    // Reuses isNoteLocationExist, so the map animates either to the stored
                    // location or to an unsaved pick.
                    if (isNoteLocationExist()) {
                        view.updateWithAnimMapView();
                    }
                }));
    }

    @Override
    boolean isNoteLocationChanged() {
        return isNoteLocationChanged;
    }

    @Override
    void setIsNoteLocationChanged(boolean isReminderChanged) {
        this.isNoteLocationChanged = isReminderChanged;
    }

    @Override
    void updateLocation() {
        ObservableCompat.getAsync()
                .map(integer -> {
                    ChangePlaceView view = getViewOrNull();
                    // Without a view there is no note id, so nothing is written and the success
                    // branch is skipped.
                    if (view == null) return false;
                    noteObjDao.updateNoteFromChangePlaceI(view.getCurrentNoteId(), latitude, longitude);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (!aBoolean) return;
                    // The flag is cleared only after the write, so the next loadNoteLocationData
                    // reads the saved values.
                    isNoteLocationChanged = false;
                    ifViewAttachedWithLockCheck(ChangePlaceView::onReminderUpdated);
                }, throwable -> {
                });
    }

    @Override
    void setLocation(double latitude, double longitude) {
        setLocation(latitude, longitude, false);
    }

    @Override
    void setLocation(double latitude, double longitude, boolean witAnim) {
        isNoteLocationChanged = true;
        this.latitude = latitude;
        this.longitude = longitude;
        ifViewAttachedWithLockCheck(view -> {
            if (witAnim) {
                view.updateWithAnimMapView();
            } else {
                view.updateMapView();
            }
        });
    }

    @Override
    LatLng getNoteLatLng() {
        // Example: (0, 30.5) yields null, as does (50.4, 0); only two nonzero values give a
        // LatLng.
        return (latitude != 0 && longitude != 0) ? new LatLng(latitude, longitude) : null;
    }

    @Override
    void primaryMoveToCurrentLocation() {
        GeofencingManager.location(location -> {
            setLocation(location.getLatitude(), location.getLongitude(), true);
            // Reset after setLocation has raised the flag, so centring on the device position does
            // not count as a user change.
            isNoteLocationChanged = false;
        });
    }

    @Override
    Location getCurrentLocation() {
        return GeofencingManager.getLastLocation();
    }

    @Override
    void moveToCurrentLocation() {
        GeofencingManager.location(location -> setLocation(location.getLatitude(), location.getLongitude(), true));
    }

    @Override
    void loadPlacesList() {
        if (loadPlacesDisposable != null && !loadPlacesDisposable.isDisposed())
            loadPlacesDisposable.dispose();
        // The note id comes from the view, so the places are requested only while a view is
        // attached.
        ifViewAttachedWithLockCheck(view -> loadPlacesDisposable = ObservableCompat.getAsync()
                .map(integer -> noteObjDao.getPlacesDrawerList(view.getCurrentNoteId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placeDrawerItems -> ifViewAttachedWithLockCheck(view1 -> view1.onPlaceItemsLoaded(placeDrawerItems))));
    }

    @Override
    void handleSearchResult(Intent data) {
        if (data != null) {
            // Missing extras default to 0, and a result with either coordinate at 0 is ignored,
            // leaving the current pick unchanged.
            double latitude = data.getDoubleExtra("extra_latitude", 0f);
            double longitude = data.getDoubleExtra("extra_longitude", 0f);
            if (latitude != 0 && longitude != 0) {
                setLocation(latitude, longitude, true);
            }
        }
    }

    @Override
    void handleBottomSheetResult(Intent data) {
        // The flag is dropped first so that, on the reload branch, loadNoteLocationData reads the
        // stored note instead of keeping the in-memory pick.
        setIsNoteLocationChanged(false);
        if (data != null) {
            ifViewAttachedWithLockCheck(ChangePlaceView::onLocationDeleted);
        } else {
            loadNoteLocationData();
        }
    }

    @Override
    boolean isShowedPlaceTooltip() {
        return AppConf.get().isNeedToShowPlaceTooltip();
    }

    @Override
    void invertNeedToShowPlaceTooltip() {
        AppConf appConf = AppConf.get();
        final boolean state = appConf.isNeedToShowPlaceTooltip();
        // Writes the negation of the value just read through setShowedPlaceTooltip.
        appConf.setShowedPlaceTooltip(!state);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Cancels both pending loads when the view detaches.
        if (loadReminderDataDisposable != null && !loadReminderDataDisposable.isDisposed())
            loadReminderDataDisposable.dispose();
        if (loadPlacesDisposable != null && !loadPlacesDisposable.isDisposed())
            loadPlacesDisposable.dispose();
    }
}
