package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_folders;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract: the mutators mark filters as changed, and commitFilterChanges applies them and clears
 * that mark.
 */
public abstract class RefineFoldersSearchPresenter extends BasePanelPresenter<RefineFoldersSearchView> {

    abstract void loadList();
    abstract void resetFolderFiltersToDefault();
    abstract boolean isFolderFiltersChanged();
    abstract void addOrRemoveFilter(SearchResultItem... items);
    abstract void commitFilterChanges();
}
