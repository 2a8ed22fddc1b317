/*
 * Declares the main-thread callbacks through which the tag refine presenter hands its loaded list
 * and filter set to the view, and reports committed filter changes.
 */
package co.lorretia.note.fragment.search.refine_tags;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

/**
 * Main-thread callbacks from the presenter while attached.
 */
public interface RefineTagsSearchView extends BaseView {

    void onListDataLoaded(List<SearchResultItem> items, Set<String> filters);
    void onFiltersChangesCommited();
}
