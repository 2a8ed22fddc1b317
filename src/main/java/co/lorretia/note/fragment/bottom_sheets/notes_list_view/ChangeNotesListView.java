/*
 * View contract with a single callback, fired once a notes list view mode has been chosen.
 */
package co.lorretia.note.fragment.bottom_sheets.notes_list_view;

import co.lorretia.core.mvp.BaseView;

interface ChangeNotesListView extends BaseView {

	void onNoteListViewModeSelected();

}
