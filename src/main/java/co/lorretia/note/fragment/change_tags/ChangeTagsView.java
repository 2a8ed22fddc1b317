/*
 * Callbacks through which the presenter reads the note id and sends tag lists, filter text,
 * created-tag titles and save completion to the screen.
 */
package co.lorretia.note.fragment.change_tags;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.db.tables.TagObj;

import java.util.List;

interface ChangeTagsView extends BaseView {
    String getCurrentNoteId();

    void onListDataLoaded(List<TagObj> selected, List<TagObj> unselected);

    void onFilterList(String searchQuery);

    void onAfterTagCreated(String tagTitle);

    void onNoteUpdated();
}
