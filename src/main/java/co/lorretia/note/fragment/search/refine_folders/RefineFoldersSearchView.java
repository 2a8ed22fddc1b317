/*
 * Callbacks the folder refine presenter uses to deliver the item list with the current filters and
 * to signal committed changes.
 */
package co.lorretia.note.fragment.search.refine_folders;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

public interface RefineFoldersSearchView extends BaseView {

    void onListDataLoaded(List<SearchResultItem> items, Set<String> filters);
    void onFiltersChangesCommited();
}
