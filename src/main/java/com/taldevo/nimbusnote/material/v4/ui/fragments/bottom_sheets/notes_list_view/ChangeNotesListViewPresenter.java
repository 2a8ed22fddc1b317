package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.notes_list_view;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Reads and writes the notes list view mode held by NotesListViewMode.
 */
public abstract class ChangeNotesListViewPresenter extends BasePanelPresenter<ChangeNotesListView> {

	abstract int getNotesListMode();
	abstract void setNotesListMode(int mode);

}
