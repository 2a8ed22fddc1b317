package com.taldevo.nimbusnote.material.v4.ui.fragments.place_notes;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Presenter for the place notes screen: loads the place's address and the notes for the selected
 * map items.
 */
public abstract class PlaceNotesPresenter extends BasePanelPresenter<PlaceNotesView> {

    abstract void loadPlaceAddress();

    abstract void loadList();
}
