/*
 * Saves the chosen notes-list display mode in NotesListViewMode, writing only when it differs from
 * the current one. It tells an attached view that a mode was selected even when the value was
 * unchanged.
 */
package co.lorretia.note.fragment.bottom_sheets.notes_list_view;

import co.lorretia.note.utils.NotesListViewMode;

public class ChangeNotesListViewPresenterimpl extends ChangeNotesListViewPresenter {

    @Override
    void setNotesListMode(int mode) {
        if (NotesListViewMode.getNotesListMode() != mode) {
            NotesListViewMode.setNotesListMode(mode);
        }
        ifViewAttachedWithLockCheck(ChangeNotesListView::onNoteListViewModeSelected);
    }

    @Override
    int getNotesListMode() {
        return NotesListViewMode.getNotesListMode();
    }
}
