/*
 * Abstract presenter contract for the tag refine screen, like the folder one but toggling a single
 * tag given as a string.
 */
package co.lorretia.note.fragment.search.refine_tags;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class RefineTagsSearchPresenter extends BasePanelPresenter<RefineTagsSearchView> {

    abstract void loadList();
    abstract void resetTagFiltersToDefault();
    abstract boolean isTagFiltersChanged();
    abstract void addOrRemoveFilter(String tagTitle);
    abstract void commitFilterChanges();
}
