/*
 * Implements the place presenter on top of the note DAO, keyed by the view's getCurrentNoteId.
 * Each DAO call is wrapped in getView so that the view supplies the id, and replies go back
 * through ifViewAttachedWithLockCheck. Drawer taps, long presses, search results and
 * current-location moves all save through setLocation and so reach updateNotePlace. After each
 * save, the view is told the location changed and redraws the map. A latitude or longitude of
 * exactly 0 counts as no place, both when reading the note and when filtering the places list.
 */
package co.lorretia.note.fragment.location;

import android.content.Intent;
import android.location.Location;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.utils.comparators.NoteComparator;
import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.GeoUtils;
import co.lorretia.note.utils.geofence.GeofencingManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ChangePlacePresenterImpl
        extends
        ChangePlacePresenter {

    @Override
    boolean isLocationServicesAvailable() {
        return GeoUtils.isGPSTurned(App.getGlobalAppContext());
    }

    @Override
    boolean isGooglePlayServicesAvailable() {
        return GeoUtils.isGooglePlayServicesAvailable(App.getGlobalAppContext());
    }

    @Override
    void isNoteLocationExist(Function1<Boolean, Unit> callback) {
        getView(view -> {
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), noteObj -> {
                // The answer comes from the note's isLocationExist flag, not from its coordinates.
                // noteObj is used without a null check.
                callback.invoke(noteObj.isLocationExist());
                return null;
            });
            return null;
        });
    }

    @Override
    void loadNoteLocationData() {
        getView(view -> {
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), noteObj -> {

                ifViewAttachedWithLockCheck(view1 -> {
                    if (noteObj.isLocationExist()) {
                        view1.updateWithAnimMapView();
                    }
                });

                return null;
            });
            return null;
        });
    }

    @Override
    void setLocation(double lat, double lng) {
        setLocation(lat, lng, false);
    }

    @Override
    void setLocation(double lat, double lng, boolean isAnimated) {
        getView(view -> {
            getNoteObjDao().updateNotePlace(view.getCurrentNoteId(), lat, lng, () -> {
                // Uses two separate attach checks: the first marks RESULT_OK, and the second
                // redraws the map, with camera animation only when isAnimated is true.
                ifViewAttachedWithLockCheck(ChangePlaceView::onLocationUpdated);

                ifViewAttachedWithLockCheck(view1 -> {
                    if (isAnimated) {
                        view1.updateWithAnimMapView();
                    } else {
                        view1.updateMapView(() -> null);
                    }
                });

                return null;
            });
            return null;
        });
    }

    @Override
    void getNoteLatLng(Function1<Location, Unit> callback) {
        getView(view -> {
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), noteObj -> {
                double lat = noteObj.getLocationLat();
                double lng = noteObj.getLocationLng();

                // If either coordinate is 0, the note counts as having no location. For example,
                // (0, 25.3) yields null, so a point on the equator or the prime meridian is never
                // returned.
                if (lat == 0 || lng == 0) {
                    callback.invoke(null);
                } else {
                    // The Location object only carries the two coordinates to the callback.
                    Location location = new Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lng);

                    callback.invoke(location);
                }

                return null;
            });
            return null;
        });
    }

    @Override
    void primaryMoveToCurrentLocation() {
        // Waits for a fix from GeofencingManager and saves it with animation. The body is the same
        // as moveToCurrentLocation.
        GeofencingManager.location(location -> setLocation(location.getLatitude(), location.getLongitude(), true));
    }

    @Override
    void getCurrentLocation(Function1<Location, Unit> callback) {
        // Hands over the last cached fix at once, and that fix can be null. openSearchPlaces in
        // the fragment checks for this.
        callback.invoke(GeofencingManager.getLastLocation());
    }

    @Override
    void moveToCurrentLocation() {
        GeofencingManager.location(location -> setLocation(location.getLatitude(), location.getLongitude(), true));
    }

    @Override
    void loadPlacesList() {
        getView(view -> {
            // Keeps notes whose two coordinates are both nonzero, and applies anyNotEqualTo on
            // parentId with the trash values and the current note's id.
            getNoteObjDao().getUserModels(new DaoGetRequest()
                .notEqualTo("locationLat", 0D)
                .notEqualTo("locationLng", 0D)
                .anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH",
                    view.getCurrentNoteId()}), false, noteObjs -> {
                // A LinkedHashSet keeps the sorted order and drops entries that PlaceDrawerItem's
                // equals treats as duplicates.
                Set<PlaceDrawerItem> drawerItems = new LinkedHashSet<>();

                Collections.sort(noteObjs, new NoteComparator(getReminderObjDao()));

                for (NoteObj noteObj : noteObjs) {
                    drawerItems.add(PlaceDrawerItem.fromNoteObj(noteObj));
                }

                // The view update is posted through HandlerUtils instead of being made directly
                // inside the DAO callback.
                HandlerUtils.post(() -> ifViewAttachedWithLockCheck(view1 -> view1.onPlaceItemsLoaded(drawerItems)));
                return null;
            });
            return null;
        });
    }

    @Override
    void handleSearchResult(Intent data) {
        if (data != null) {
            // A missing extra defaults to 0 and then fails the nonzero check, so a result without
            // both coordinates is ignored.
            double lat = data.getDoubleExtra("extra_latitude", 0);
            double lng = data.getDoubleExtra("extra_longitude", 0);

            if (lat != 0 && lng != 0) {
                setLocation(lat, lng, true);
            }
        }
    }

    @Override
    void handleBottomSheetResult(Intent data) {
        // A non-null Intent from the bottom sheet means the place was deleted. A null Intent
        // reloads the note and animates the camera to its place.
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
        AppConf conf = AppConf.get();
        // Stores the negation of the current need-to-show value.
        conf.setShowedPlaceTooltip(!conf.isNeedToShowPlaceTooltip());
    }

}
