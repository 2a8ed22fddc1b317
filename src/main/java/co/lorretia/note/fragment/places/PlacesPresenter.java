/*
 * Declares what PlacesFragment needs from its presenter: loading located notes and places,
 * handling results from its child screens, and answering first-init, edit and Play services
 * checks.
 */
package co.lorretia.note.fragment.places;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class PlacesPresenter extends BasePanelPresenter<PlacesView> {

    abstract void loadNotesListWithLocation();

    abstract void loadPlacesList();

    abstract void handlePlaceNotesResult(Intent data);

    abstract void handleBottomSheetResult(Intent data);

    abstract boolean isFirstInited();

    abstract boolean canEdit();

    abstract boolean isGooglePlayServicesAvailable();

}
