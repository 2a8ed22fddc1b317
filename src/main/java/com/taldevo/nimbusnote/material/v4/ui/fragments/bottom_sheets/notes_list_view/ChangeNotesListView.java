package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.notes_list_view;

import ablack13.blackhole_core.mvp.BaseView;

/**
 * Called once the chosen notes list mode has been handled.
 */
interface ChangeNotesListView extends BaseView {

	void onNoteListViewModeSelected();

}
