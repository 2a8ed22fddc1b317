/*
 * Counts the active folder and tag filters and pushes both counts to the view. Any filter change
 * or reset sets a flag, posts a bus event and triggers a fresh count. loadData,
 * onRefineFiltersChange and detachView share one disposable, so only the latest count load can
 * reach the view. The screen later reads the flag to decide whether to report a change to its
 * caller.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.options;

import ablack13.blackhole_core.bus.Bus;

import com.taldevo.nimbusnote.material.v4.events.RefineFiltersChangeEvent;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SearchOptionPresenterImpl extends SearchOptionsPresenter {

    private Disposable loadDataDisposable;
    /**
     * Nothing in this presenter sets it back to false.
     */
    private boolean isRefineFiltersChanged = false; // set once any refine filter has been changed

    @Override
    void loadData() {
        // Cancels a load still in flight so that an earlier, slower result cannot overwrite newer
        // counts.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed()) loadDataDisposable.dispose();

        loadDataDisposable = ObservableCompat
                .getAsync()
                .map(o -> {
                    FoldersFilterManager foldersFilterManager = new FoldersFilterManager();
                    TagsFilterManager tagsFilterManager = new TagsFilterManager();

                    // A count of 0 stands for "all": a filter list holding ALL_SELECTED yields 0,
                    // otherwise its size is used, so three chosen folders give 3.
                    int foldersCount = foldersFilterManager.getFilterFolders().contains(FoldersFilterManager.ALL_SELECTED)
                            ? 0 : foldersFilterManager.getFilterFolders().size();

                    int tagsCount = tagsFilterManager.getFilterTags().contains(TagsFilterManager.ALL_SELECTED)
                            ? 0 : tagsFilterManager.getFilterTags().size();

                    return new Integer[]{foldersCount, tagsCount};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(values -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.updateUI(values[0], values[1]);
                    });
                });
    }

    @Override
    void onRefineFiltersChange() {
        isRefineFiltersChanged = true;
        Bus.post(new RefineFiltersChangeEvent());
        // The flag and the event are recorded either way, but the counts are reloaded only while a
        // view is attached.
        ifViewAttachedWithLockCheck(view -> loadData());
    }

    @Override
    void resetFiltersToDefault() {
        // The caches are cleared before the shared change path runs, so the reload reads the
        // default filters and the flag and event still fire.
        FoldersFilterManager.clearCache();
        TagsFilterManager.clearCache();
        onRefineFiltersChange();
    }

    @Override
    boolean isRefineFiltersChanged() {
        return isRefineFiltersChanged;
    }

    @Override
    public void detachView() {
        super.detachView();

        // Disposes the pending load so that its result is not delivered after detaching.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed()) loadDataDisposable.dispose();
    }
}
