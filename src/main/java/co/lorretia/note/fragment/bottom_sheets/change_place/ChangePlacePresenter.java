/*
 * Operations the change-place sheet needs from its presenter: load notes for the shown cluster
 * items, clear one note's location, report whether a clear happened and which cluster item it
 * matched, and check edit permission.
 */
package co.lorretia.note.fragment.bottom_sheets.change_place;

import co.lorretia.note.fragment.BasePanelPresenter;
import co.lorretia.note.utils.map.MapClusterItem;

abstract class ChangePlacePresenter extends BasePanelPresenter<ChangePlaceView> {
    abstract void loadNotesList();
    abstract void deleteNoteLocation(String noteGlobalId);

    abstract boolean isNoteLocationDeleted();
    abstract MapClusterItem getDeletedClusterItem();
    abstract boolean canEdit();
}
