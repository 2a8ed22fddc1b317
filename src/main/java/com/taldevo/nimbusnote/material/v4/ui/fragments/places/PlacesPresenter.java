/*
 * Operations the places map fragment calls on its presenter: a services check, the two data loads,
 * first-load state and handling of results from the screens it opens.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.places;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

public abstract class PlacesPresenter extends BasePanelPresenter<PlacesView> {

    abstract boolean isGooglePlayServicesAvailable();

    abstract void loadNotesListWithLocation();

    abstract void loadPlacesList();

    abstract boolean isFirstInited();

    abstract void handleBottomSheetResult(Intent data);

    abstract void handlePlaceNotesResult(Intent data);
}
