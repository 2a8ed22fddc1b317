/*
 * Backs the tag refine screen with a TagsFilterManager and a changed flag. loadList reads the
 * refine tag list on a new thread and wraps each tag title as a tag item. It puts an all-selected
 * RECENT_QUERY row first and delivers the list, with the current filter tags, on the main thread.
 * Toggling a tag runs asynchronously and then reloads, while resetting runs directly on the
 * calling thread before reloading. Committing persists the manager state and clears the flag
 * before the view is told.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_tags;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RefineTagsSearchPresenterImpl extends RefineTagsSearchPresenter {

    private Disposable loadListDisposable;
    private boolean isTagFiltersChanged = false;
    private TagsFilterManager filterManager = new TagsFilterManager();

    @Override
    void loadList() {
        // Disposes any unfinished load, so a newer reload replaces it instead of racing it to the
        // view.
        if(this.loadListDisposable != null && !this.loadListDisposable.isDisposed()){
            this.loadListDisposable.dispose();
        }
        this.loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map((Boolean is) -> {
                    List<TagObj> tagObjs = tagObjDao.getRefineTagsSearchList();
                    List<SearchResultItem> items = new ArrayList<>();
                    for(TagObj obj : tagObjs){
                        items.add(SearchResultItem.getTagItem(obj.getTitle()));
                    }
                    // Added at index 0 after the loop so the reset row leads the list; the
                    // fragment checks this row to trigger a reset.
                    items.add(0, SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, TagsFilterManager.ALL_SELECTED));
                    return items;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<SearchResultItem> items) -> {
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items, filterManager.getFilterTags()));
                });
    }

    @Override
    void resetTagFiltersToDefault() {
        this.isTagFiltersChanged = true;
        this.filterManager.clearFilters();
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    boolean isTagFiltersChanged() {
        return this.isTagFiltersChanged;
    }

    @Override
    void addOrRemoveFilter(String tagTitle) {
        ObservableCompat.getAsync()
                .map((Boolean i) -> {
                    this.isTagFiltersChanged = true;
                    this.filterManager.addOrRemove(tagTitle);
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
        // Must be cleared before the view is notified, because the view's follow-up back press
        // checks this flag and would otherwise commit again.
        this.isTagFiltersChanged = false;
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
