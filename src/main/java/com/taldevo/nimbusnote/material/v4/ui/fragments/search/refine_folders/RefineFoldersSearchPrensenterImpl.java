/*
 * Backs the folder refine screen with a FoldersFilterManager and a changed flag. loadList reads
 * the expanded folder list off the main thread and turns each folder into a FOLDER item that
 * carries its level. It puts an all-selected RECENT_QUERY row first and delivers the list, with
 * the current filter ids, on the main thread. Toggling or resetting filters edits the manager
 * asynchronously, sets the flag, and then reloads the list. commitFilterChanges persists the
 * manager state and clears the flag before telling the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_folders;

import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RefineFoldersSearchPrensenterImpl extends RefineFoldersSearchPresenter {

    private Disposable loadListDisposable;
    private FoldersFilterManager filterManager = new FoldersFilterManager();
    private boolean isFolderFiltersChanged;

    @Override
    void loadList() {
        // An earlier load that is still in flight is disposed, so after quick successive toggles
        // only the latest list reaches the view.
        if(loadListDisposable != null && !this.loadListDisposable.isDisposed()){
            this.loadListDisposable.dispose();
        }
        this.loadListDisposable = ObservableCompat.getAsync()
                .map((Boolean i) -> {
                    List<FolderToolbarObj> folderToolbarObjs = folderObjDao.getExpandedFolderToolbarObjItems(false);
                    List<SearchResultItem> items = new ArrayList<>();
                    for (FolderToolbarObj fto : folderToolbarObjs) {
                        items.add(SearchResultItem.getFolderItem(SearchResultItem.TYPE.FOLDER, fto.globalId, 0, fto.getLevel()));
                    }
                    // Inserted at index 0 after the loop, so the reset row heads the list; the
                    // fragment checks for this type to trigger a reset.
                    items.add(0, SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, FoldersFilterManager.ALL_SELECTED));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items, filterManager.getFilterFolders()));
                });
    }

    @Override
    void resetFolderFiltersToDefault() {
        ObservableCompat.getAsync()
                .map((Boolean i) -> {
                    this.isFolderFiltersChanged = true;
                    this.filterManager.clearFilters();
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(view -> loadList());
                });
    }

    @Override
    boolean isFolderFiltersChanged() {
        return this.isFolderFiltersChanged;
    }

    @Override
    void addOrRemoveFilter(SearchResultItem... items) {
        ObservableCompat.getAsync()
                .map((Boolean i) -> {
                    this.isFolderFiltersChanged = true;
                    this.filterManager.addOrRemove(items);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    ifViewAttachedWithLockCheck(view -> loadList());
                });
    }

    @Override
    void commitFilterChanges() {
        this.filterManager.commit();
        // Cleared after the commit and before the view is notified, because the view's second back
        // press reads this flag to fall through to the default back handling.
        this.isFolderFiltersChanged = false;
        ifViewAttachedWithLockCheck(view -> view.onFiltersChangesCommited());
    }

    @Override
    public void detachView() {
        super.detachView();
        if(this.loadListDisposable != null && !this.loadListDisposable.isDisposed()){
            this.loadListDisposable.dispose();
        }
    }
}
