/*
 * Presenter that loads the folder list for refining a search and tracks which folders are selected
 * as filters. loadList queries the DAO inside ObservableCompat.getAsync(), puts an all-selected
 * entry first, then switches to the main thread to pass the list and current filter set to the
 * view. Reset and add/remove edits change the manager the same way, mark filters as changed, then
 * reload the list; commitFilterChanges calls commit on the manager and clears the flag.
 */
package co.lorretia.note.fragment.search.refine_folders;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.utils.search.FoldersFilterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RefineFoldersSearchPrensenterImpl extends RefineFoldersSearchPresenter {
    private Disposable loadListDisposable;
    /**
     * Set by any filter edit and cleared only by commitFilterChanges.
     */
    private boolean isFolderFiltersChanged;
    private FoldersFilterManager filterManager = new FoldersFilterManager();

    @Override
    void loadList() {
        // Disposing a pending load first means only the latest request delivers items, so rapid
        // edits do not render a stale list.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
        loadListDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    List<FolderToolbarObj> items =  folderObjDao.getExpandedFolderToolbarObjItems(false);
                    List<SearchResultItem> list = new ArrayList<>();
                    for(FolderToolbarObj item:items){
                        // Each folder becomes a FOLDER item that keeps its nesting level from
                        // getLevel().
                        list.add(SearchResultItem.getFolderItem(SearchResultItem.TYPE.FOLDER,item.globalId,0,item.getLevel()));
                    }
                    // first entry selects all folders
                    list.add(0, SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, FoldersFilterManager.ALL_SELECTED));
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Runs only while the view is attached; the filter set is read at delivery
                    // time, so it includes edits made after the query started.
                    ifViewAttachedWithLockCheck(view -> {
                        Set<String> filters = filterManager.getFilterFolders();
                        view.onListDataLoaded(items, filters);
                    });
                });
    }

    @Override
    void resetFolderFiltersToDefault() {
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    isFolderFiltersChanged = true;
                    filterManager.clearFilters();
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // Reloading redraws the list with the new selection and, through loadList,
                    // cancels any load still running.
                    ifViewAttachedWithLockCheck(view -> loadList());
                });
    }

    @Override
    boolean isFolderFiltersChanged() {
        return isFolderFiltersChanged;
    }

    @Override
    void addOrRemoveFilter(SearchResultItem... items) {
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    isFolderFiltersChanged = true;
                    filterManager.addOrRemove(items);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // Same reload as after a reset, so the view shows the toggled items at once.
                    ifViewAttachedWithLockCheck(view -> loadList());
                });
    }

    @Override
    void commitFilterChanges() {
        filterManager.commit();
        isFolderFiltersChanged = false;
        ifViewAttachedWithLockCheck(RefineFoldersSearchView::onFiltersChangesCommited);
    }


    @Override
    public void detachView() {
        super.detachView();
        // Stops an in-flight load so its result never reaches a detached view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
