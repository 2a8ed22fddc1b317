/*
 * Presenter contract for the screen where a note's place is picked on a map. It covers
 * availability checks, loading and saving the note's coordinates, tracking whether the user has
 * moved the marker, and centring on the device position. It also handles search and bottom-sheet
 * results and the place tooltip flag. It is bound to ChangePlaceView through BasePanelPresenter.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.location;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

abstract class ChangePlacePresenter extends BasePanelPresenter<ChangePlaceView> {
    abstract boolean isLocationServicesAvailable();

    abstract boolean isGooglePlayServicesAvailable();

    abstract boolean isNoteLocationExist();

    abstract boolean isNoteLocationExistWithoutChanges();

    abstract void loadNoteLocationData();

    abstract boolean isNoteLocationChanged();

    abstract void setIsNoteLocationChanged(boolean isChanged);

    abstract void updateLocation();

    abstract void setLocation(double lat, double lng);

    abstract void setLocation(double lat, double lng, boolean witAnim);

    abstract LatLng getNoteLatLng();

    abstract void primaryMoveToCurrentLocation();

    abstract Location getCurrentLocation();

    abstract void moveToCurrentLocation();

    abstract void loadPlacesList();

    abstract void handleSearchResult(Intent data);

    abstract void handleBottomSheetResult(Intent data);

    abstract boolean isShowedPlaceTooltip();

    abstract void invertNeedToShowPlaceTooltip();
}
