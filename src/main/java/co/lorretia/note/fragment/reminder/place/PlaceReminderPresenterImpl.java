/*
 * Keeps the pending pin for one note (its coordinates, a label looked up from them, and a changed
 * flag) and moves it between storage, device location and the fragment. Pin moves from a long
 * press, a search result, the drawer or the current location all go through setLocation.
 * setLocation marks the reminder changed, fetches a label on a new thread and asks the view to
 * redraw. loadReminderData fills the same fields from storage, updateReminder writes them back
 * through two DAO calls, and deleteReminder removes the note's reminder. Each background job keeps
 * a Disposable that is cancelled when the job restarts and in detachView.
 */
package co.lorretia.note.fragment.reminder.place;

import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.app.App;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.note.utils.geofence.GeofencingManager;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PlaceReminderPresenterImpl extends PlaceReminderPresenter {

    /**
     * Pending pin; 0 in either coordinate means no pin, as getReminderLatLng shows.
     */
    private double latitude;
    private double longitude;
    private String label;
    /**
     * True once the pin is moved and not yet saved. It is cleared after a save or a delete, and
     * after the automatic first move.
     */
    private boolean isReminderChanged = false;
    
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

    /**
     * True if the note has a stored reminder or there is a pending change; without a view only the
     * flag counts.
     */
    @Override
    boolean isReminderExist() {
        PlaceReminderView view = getViewOrNull();
        boolean isNoteReminder = false;
        if(view != null) {
            isNoteReminder = getNoteObjDao().isNoteReminderExist(view.getCurrentNoteId());
        }
        return isNoteReminder || isReminderChanged();
    }

    @Override
    void loadReminderData() {
        if (loadReminderDataDisposable != null && !loadReminderDataDisposable.isDisposed()) {
            loadReminderDataDisposable.dispose();
        }
        
        loadReminderDataDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    // A pin set in the meantime is kept rather than overwritten by the stored one.
                    // With no stored model, the fields keep their current values.
                    if (!isReminderChanged()) {
                        PlaceReminderView view = getViewOrNull();
                        String curNoteId = null;
                        if(view != null) {
                            curNoteId = view.getCurrentNoteId();
                        }
                        ReminderObj userModel = getReminderObjDao().getUserModel(curNoteId);
                        if (userModel != null) {
                            latitude = userModel.realmGet$lat();
                            longitude = userModel.realmGet$lng();
                            label = userModel.realmGet$label();
                        }
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    // Back on the main thread, the pin is drawn with the camera animation only
                    // when a reminder is stored or pending.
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
    void setIsReminderChanged(boolean b) {
        isReminderChanged = b;
    }

    @Override
    void deleteReminder() {
        // The changed flag is cleared before onReminderDeleted, so the back press that follows
        // leaves instead of saving again.
        getView(placeReminderView -> {
            getNoteObjDao().deleteNoteReminder(placeReminderView.getCurrentNoteId(), () -> {
                isReminderChanged = false;
                ifViewAttachedWithLockCheck(PlaceReminderView::onReminderDeleted);
                return null;
            });
            return null;
        });
    }

    @Override
    void updateReminder() {
        // Saves in order: first the reminder's coordinates and label, then, once that completes,
        // the note's reminder label. The flag is cleared only after both finish, just before the
        // view is told to leave.
        getView(planeReminderView -> {
            getReminderObjDao().updateReminderFromLocationReminder(planeReminderView.getCurrentNoteId(),
                    latitude, longitude, getReminderLabel(), () -> {
                        getNoteObjDao().updateReminderLabel(planeReminderView.getCurrentNoteId(),
                                getReminderLabel(), () -> {
                                    isReminderChanged = false;
                                    ifViewAttachedWithLockCheck(PlaceReminderView::onReminderUpdated);
                                    return null;
                                });

                        return null;
                    });

            return null;
        });
    }

    @Override
    void setLocation(double latitude, double longitude) {
        setLocation(latitude, longitude, false);
    }

    @Override
    void setLocation(double latitude, double longitude, boolean b) {
        // Every call marks the reminder changed, including the automatic first move, whose caller
        // clears the flag again.
        isReminderChanged = true;

        this.latitude = latitude;
        this.longitude = longitude;

        // A label lookup still running for an earlier pin is cancelled, so its label cannot land
        // on the newer pin.
        if (updateReminderCoordinatesDisposable != null && !updateReminderCoordinatesDisposable.isDisposed()) {
            updateReminderCoordinatesDisposable.dispose();
        }

        updateReminderCoordinatesDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .flatMap(aBoolean -> ReminderLabelUtils.getLocationReminderLabelAsObservable(this.latitude, this.longitude))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(label -> {
                            this.label = label;
                            ifViewAttachedWithLockCheck(planeReminderView -> {
                                if(b) {
                                    planeReminderView.updateWithAnimMapView();
                                } else {
                                    planeReminderView.updateMapView();
                                }
                            });
                        },
                        throwable -> {
                            this.label = "";
                            ifViewAttachedWithLockCheck(planeReminderView -> {
                                if(b) {
                                    planeReminderView.updateWithAnimMapView();
                                } else {
                                    planeReminderView.updateMapView();
                                }
                            });
                        });
    }

    @Nullable
    @Override
    LatLng getReminderLatLng() {
        // A value of exactly 0 in either coordinate gives null. So latitude 0 with longitude 30
        // counts as no pin, as does the untouched initial state.
        if (latitude != 0 && longitude != 0) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

    @Override
    void primaryMoveToCurrentLocation() {
        // Clears the flag after placing the pin, so an automatic start at the current location
        // does not count as a change; the done button can still mark it.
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
        // Unlike primaryMoveToCurrentLocation, this leaves the reminder marked changed.
        GeofencingManager.location(location ->
                setLocation(location.getLatitude(), location.getLongitude(), true));
    }

    @Override
    void loadRemindersList() {
        if (loadRemindersDisposable != null && !loadRemindersDisposable.isDisposed()) {
            loadRemindersDisposable.dispose();
        }
        
        // Fetches the note's reminder list for the drawer and hands it to the view on the main
        // thread.
        loadRemindersDisposable = ObservableCompat.getAsync()
                .map(o -> {
                    PlaceReminderView view = getViewOrNull();
                    String curNoteId = null;
                    if(view != null) {
                        curNoteId = view.getCurrentNoteId();
                    }
                    return getReminderObjDao().getNoteRemindersList(curNoteId);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(planeReminderView -> planeReminderView.onPlaceItemsLoaded(list)));
    }

    @Override
    void handleSearchResult(Intent data) {
        if (data != null) {
            // Missing extras default to 0 and are dropped by the same zero test that
            // getReminderLatLng uses.
            double lat = data.getDoubleExtra("extra_latitude", 0);
            double lng = data.getDoubleExtra("extra_longitude", 0);
            if (lat != 0 && lng != 0) {
                setLocation(lat, lng, true);
            }
        }
    }

    @Override
    boolean isShowedPlaceReminderTooltip() {
        return AppConf.get().isNeedToShowPlaceReminderTooltip();
    }

    @Override
    void invertShowedPlaceReminderTooltip() {
        // Stores the negation of the value that isNeedToShowPlaceReminderTooltip reads.
        AppConf instance = AppConf.get();
        instance.setShowedPlaceReminderTooltip(!instance.isNeedToShowPlaceReminderTooltip());
    }

    @Override
    String getReminderLabel() {
        return label;
    }

    @Override
    public void detachView(boolean retainInstance) {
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
