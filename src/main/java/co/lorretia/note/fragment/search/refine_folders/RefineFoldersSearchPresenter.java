/*
 * Abstract presenter contract for the folder refine screen: load the list, toggle or reset folder
 * filters, report whether they changed, and commit them.
 */
package co.lorretia.note.fragment.search.refine_folders;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class RefineFoldersSearchPresenter extends BasePanelPresenter<RefineFoldersSearchView> {

    abstract void loadList();
    abstract void resetFolderFiltersToDefault();
    abstract boolean isFolderFiltersChanged();
    abstract void addOrRemoveFilter(SearchResultItem... items);
    abstract void commitFilterChanges();
}
