/*
 * Declares the package-private contract between PlaceReminderFragment and its presenter. It covers
 * reminder state queries, loading, saving and deleting, pin moves and device checks.
 * PlaceReminderPresenterImpl is the implementation the fragment creates.
 */
package co.lorretia.note.fragment.reminder.place;

import android.content.Intent;
import android.location.Location;

import co.lorretia.note.fragment.BasePanelPresenter;

import com.google.android.gms.maps.model.LatLng;

abstract class PlaceReminderPresenter extends BasePanelPresenter<PlaceReminderView> {

    abstract boolean isReminderExist();

    abstract void loadReminderData();

    abstract boolean isReminderChanged();

    abstract void setIsReminderChanged(boolean b);

    abstract void deleteReminder();

    abstract void updateReminder();

    abstract void setLocation(double latitude, double longitude);

    /**
     * With b true the view redraws with the camera animation through updateWithAnimMapView; with b
     * false it redraws through updateMapView.
     */
    abstract void setLocation(double latitude, double longitude, boolean b);

    abstract void moveToCurrentLocation();

    abstract void primaryMoveToCurrentLocation();

    abstract void loadRemindersList();

    abstract LatLng getReminderLatLng();

    abstract Location getCurrentLocation();

    abstract void handleSearchResult(Intent data);

    abstract boolean isGooglePlayServicesAvailable();

    abstract boolean isLocationServicesAvailable();

    abstract boolean isShowedPlaceReminderTooltip();

    abstract void invertShowedPlaceReminderTooltip();

    abstract String getReminderLabel();
}
