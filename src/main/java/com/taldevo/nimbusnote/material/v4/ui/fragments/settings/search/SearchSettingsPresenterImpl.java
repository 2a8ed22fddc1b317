/*
 * Builds the search settings rows and flips the stored search options. loadList builds its rows in
 * a map step, moves to the main thread and hands them to the view through
 * ifViewAttachedWithLockCheck. The subscription is kept so that a new load or detachView can
 * dispose it. The invert methods read an AppConf flag and write its opposite, and
 * onPostResumeTrigger posts a fixed selection event on the bus.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.search;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.SecretModeManager;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchCacheManager;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsPresenterImpl extends SearchSettingsPresenter {

    /**
     * Shared by loadList and detachView so that either can cancel a pending load.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancels an earlier load so it cannot deliver rows after this one starts.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
        loadListDisposable = ObservableCompat.getAsync().map(i -> {

            List<SettingListItem> items = new ArrayList<>();

            // The clear-queries row uses id 1, which the fragment's click switch maps to
            // clearSearchQueriesCache; its state is always false, as it is an action, not a
            // toggle.
            items.add(
                new SettingListItem()
                    .setId(1)
                    .setTextResId(R.string.clear_queries_cache)
                    .setType(1)
                    .setState(false)
                    .setSelectInList(false)
            );

            if (SecretModeManager.isUnlock()) {
            }

            return items;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(items)));
    }

    private boolean isEnabledSearchInTrash() {
        // Reads the flag fresh on each call, so the toggle below always starts from the stored
        // value.
        return AppConf.get().isEnabledSearchInTrash();
    }

    @Override
    void onPostResumeTrigger() {
        SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent event = new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(new SelectionViewHolder.SelectionInfo() {
            @Override
            public String getSelectionId() {
                // Constant id, so every resume reports the same selection.
                return String.valueOf(21);
            }

            @Override
            public boolean isSelectInList() {
                return true;
            }
        });

        Bus.post(event);
    }

    /* ────────────────────────  User Actions ──────────────────────── */

    @Override void clearSearchQueriesCache() {
            SearchCacheManager.clearCache();
    }

    @Override void invertSearchInNoteOption() {
        // Toggle: reads the stored flag and writes its opposite, e.g. true becomes false.
        AppConf.get().setSearchInNoteTextEnabled(!AppConf.get().isSearchInNoteTextEnabled());
    }

    @Override
    void invertSearchInTrashOption() {
        AppConf.get().setEnableSearchInTrash(!isEnabledSearchInTrash());
    }

    @Override
    public void detachView() {
        super.detachView();
        // A load still pending when the view detaches is cancelled so its rows are never
        // delivered.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) loadListDisposable.dispose();
    }
}
