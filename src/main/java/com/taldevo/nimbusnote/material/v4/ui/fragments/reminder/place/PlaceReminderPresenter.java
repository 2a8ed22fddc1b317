/*
 * Declares what PlaceReminderFragment asks of its presenter: availability checks for Play services
 * and location, and the tooltip-shown flag. It also covers moving the pin, with or without a
 * camera move, or to the current position, and loading the stored reminder and saved places.
 * Finally it covers reading the pin and label, and deleting or saving through a changed flag that
 * the fragment's back handling reads.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.place;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

abstract class PlaceReminderPresenter extends BasePanelPresenter<PlaceReminderView> {

     abstract boolean isGooglePlayServicesAvailable();

     abstract boolean isLocationServicesAvailable();

     abstract boolean isShowedPlaceReminderTooltip();

     abstract void invertShowedPlaceReminderTooltip();

     abstract void primaryMoveToCurrentLocation();

     abstract void moveToCurrentLocation();

     abstract String  getReminderLabel();

     abstract Location getCurrentLocation();

     abstract boolean isReminderExist();

     abstract void loadReminderData();

     abstract void loadRemindersList();

     abstract void handleSearchResult(Intent data);

     abstract void setLocation(double lat, double lng);

     abstract void setLocation(double lat, double lng, boolean needMoveCamera);

     abstract void deleteReminder();

     abstract LatLng getReminderLatLng();

     abstract boolean isReminderChanged();

     abstract void setIsReminderChanged(boolean isReminderChanged);

     abstract void updateReminder();
}
