/*
 * Presenter contract that pairs ChangeNotesListView with a getter and a setter for the notes list
 * mode, held as a plain int.
 */
package co.lorretia.note.fragment.bottom_sheets.notes_list_view;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class ChangeNotesListViewPresenter extends BasePanelPresenter<ChangeNotesListView> {

	abstract int getNotesListMode();
	abstract void setNotesListMode(int mode);

}
