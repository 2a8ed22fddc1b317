/*
 * Presenter operations the place-notes fragment calls: load the place address, then load the note
 * list.
 */
package co.lorretia.note.fragment.place_notes;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class PlaceNotesPresenter extends BasePanelPresenter<PlaceNotesView> {

    abstract void loadPlaceAddress();

    abstract void loadList();
}
