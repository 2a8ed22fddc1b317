package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_tags;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract: mutators mark tag filters as changed, and commitFilterChanges applies them and clears
 * the mark.
 */
public abstract class RefineTagsSearchPresenter extends BasePanelPresenter<RefineTagsSearchView> {

    abstract void loadList();
    abstract void resetTagFiltersToDefault();
    abstract boolean isTagFiltersChanged();
    abstract void addOrRemoveFilter(String tagTitle);
    abstract void commitFilterChanges();
}
