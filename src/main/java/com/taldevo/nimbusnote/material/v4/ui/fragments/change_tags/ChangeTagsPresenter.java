/*
 * Declares what the fragment asks of its presenter: loading and searching the tag lists, creating,
 * attaching and detaching tags, and saving the note once changes are pending.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.change_tags;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

abstract class ChangeTagsPresenter extends BasePanelPresenter<ChangeTagsView> {
    abstract void loadList();

    abstract String getSearchQuery();

    abstract void searchQuery(String query);

    abstract void addNewTag(String text);

    abstract void addTagToNote(String tagTitle);

    abstract void removeTagFromNote(String tagTitle);

    abstract boolean isTagsChanged();

    abstract void updateNote();
}
