package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_folders;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

/**
 * Callbacks the presenter delivers on the main thread while attached.
 */
public interface RefineFoldersSearchView extends BaseView {

    void onListDataLoaded(List<SearchResultItem> items, Set<String> filters);
    void onFiltersChangesCommited();
}
