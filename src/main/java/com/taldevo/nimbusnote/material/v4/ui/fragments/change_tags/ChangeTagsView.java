/*
 * Callbacks the presenter uses to read the edited note's id and to push loaded tag lists, filter
 * queries, tag creation and save completion to the fragment.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.change_tags;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;

import java.util.List;

interface ChangeTagsView extends BaseView {
    String getCurrentNoteId();

    void onListDataLoaded(List<TagObj> selectedTags, List<TagObj> unselectedTags);

    void onFilterList(String filterQuery);

    void onAfterTagCreated(String title);

    void onNoteUpdated();
}
