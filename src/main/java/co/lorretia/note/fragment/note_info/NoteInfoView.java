/*
 * Declares the view side of the note information screen: the ids that make rows react to taps, and
 * the callbacks a presenter uses to deliver rows, read the current note id and report a saved
 * note.
 */
package co.lorretia.note.fragment.note_info;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

public interface NoteInfoView extends BaseView {
    /**
     * Rows are given these ids when they should act on a tap; rows built with id 0 match none of
     * them, so tapping them does nothing.
     */
    int SHOW_FULL_PARENT_PATH = 101;
    int CHANGE_ADDED_DATE = 102;
    int OPEN_URL = 103;
    int CHANGE_EDITNOTE_MODE = 104;
    //******************************************************************************************************************
    //                                      Callbacks from presenter
    //******************************************************************************************************************

    void onListDataLoaded(List<SettingListItem> data);
    String getCurrentNoteId();
    void onNoteUpdated();
}
