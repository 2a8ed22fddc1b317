package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_tags;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

/**
 * Main-thread callbacks from the presenter while attached.
 */
public interface RefineTagsSearchView extends BaseView {

    void onListDataLoaded(List<SearchResultItem> items, Set<String> filters);
    void onFiltersChangesCommited();
}
