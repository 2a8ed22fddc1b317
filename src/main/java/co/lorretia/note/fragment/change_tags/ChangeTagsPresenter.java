/*
 * Operations the tag screen calls on its presenter: loading and searching lists, creating tags,
 * attaching and detaching them, and saving changes.
 */
package co.lorretia.note.fragment.change_tags;

import co.lorretia.note.fragment.BasePanelPresenter;

abstract class ChangeTagsPresenter extends BasePanelPresenter<ChangeTagsView> {
    abstract void loadList();

    abstract String getSearchQuery();

    abstract void searchQuery(String searchQuery);

    abstract void addNewTag(String tagTitle);

    abstract void addTagToNote(String tagTitle);

    abstract void removeTagFromNote(String tagTitle);

    abstract boolean isTagsChanged();

    abstract void updateNote();

    abstract boolean canEdit();
}
