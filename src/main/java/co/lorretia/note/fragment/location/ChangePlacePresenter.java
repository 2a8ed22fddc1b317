/*
 * Declares what ChangePlaceFragment asks of its presenter: reading and writing the current note's
 * coordinates, checking location and Play services, loading the drawer's place list, handling
 * search and bottom sheet results, and the place tooltip flag. Lookups that may reach the database
 * return their answers through Function1 callbacks instead of return values.
 */
package co.lorretia.note.fragment.location;

import android.content.Intent;
import android.location.Location;

import co.lorretia.note.fragment.BasePanelPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

abstract class ChangePlacePresenter
    extends BasePanelPresenter<ChangePlaceView> {

  abstract void getNoteLatLng(Function1<Location, Unit> callback);

  abstract void setLocation(double lat, double lng);

  abstract void setLocation(double lat, double lng, boolean isAnimated);

  abstract void primaryMoveToCurrentLocation();

  abstract void isNoteLocationExist(Function1<Boolean, Unit> isExist);

  abstract void getCurrentLocation(Function1<Location, Unit> callback);

  abstract boolean isLocationServicesAvailable();

  abstract boolean isGooglePlayServicesAvailable();

  abstract void loadNoteLocationData();

  abstract void moveToCurrentLocation();

  abstract void loadPlacesList();

  abstract void handleSearchResult(Intent data);

  abstract void handleBottomSheetResult(Intent data);

  abstract boolean isShowedPlaceTooltip();

  abstract void invertNeedToShowPlaceTooltip();
}
