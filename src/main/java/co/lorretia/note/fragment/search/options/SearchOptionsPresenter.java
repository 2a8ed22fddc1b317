/*
 * Declares the presenter operations the search options screen uses to load filter counts, react to
 * filter changes and reset filters.
 */
package co.lorretia.note.fragment.search.options;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class SearchOptionsPresenter extends BasePanelPresenter<SearchOptionsView> {
    abstract void loadData();

    abstract void onRefineFiltersChange();

    abstract void resetFiltersToDefault();

    abstract boolean isRefineFiltersChanged();

}
