/*
 * Stores the notes list mode through NotesListViewMode, writing only when the value differs. It
 * always notifies the attached view, so picking the mode already in use still closes the sheet.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.notes_list_view;

import com.taldevo.nimbusnote.material.v4.utils.NotesListViewMode;

public class ChangeNotesListViewPresenterimpl extends ChangeNotesListViewPresenter {



	@Override
	void setNotesListMode(int mode) {
		if(NotesListViewMode.getNotesListMode()!=mode)
			NotesListViewMode.setNotesListMode(mode);

		ifViewAttachedWithLockCheck(ChangeNotesListView::onNoteListViewModeSelected);
	}

	@Override
	int getNotesListMode() {
		return NotesListViewMode.getNotesListMode();
	}
}
