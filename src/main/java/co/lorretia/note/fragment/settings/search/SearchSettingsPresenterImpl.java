/*
 * Supplies the search settings list and carries out the actions the fragment routes to it:
 * clearing cached queries through SearchCacheManager and flipping two search flags stored in
 * AppConf. loadList builds its rows inside map on the getAsync stream and delivers them on the
 * main thread through ifViewAttachedWithLockCheck. Both loadList and detachView dispose the
 * pending load, so only one load is live at a time and none outlives the view.
 */
package co.lorretia.note.fragment.settings.search;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.adapter.base.interfaces.SelectionItem;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.search.SearchCacheManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsPresenterImpl  extends SearchSettingsPresenter {

    /**
     * Tracks the in-flight list load so that it can be cancelled by a new loadList or by
     * detachView.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        loadListDisposable = ObservableCompat.getAsync().map(aLong -> {
            List<CommonListItem> data = new ArrayList<>();
            // Id 1 ties this row to the fragment's clear-cache branch; its state is fixed at false
            // rather than read from a preference.
            data.add(new CommonListItem()
                    .setId(1)
                    .setTextResId(R.string.clear_queries_cache)
                    .setType(CommonListItem.ONE_LINE)
                    .setState(false));
            return data;
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(data)));
    }

    private boolean isEnabledSearchInTrash() {
        return AppConf.get().isEnabledSearchInTrash();
    }

    @Override
    void onPostResumeTrigger() {
        // Posts a SelectionItem whose returned value is the fixed string "21".
        Bus.post((SelectionItem) () -> String.valueOf(21));
    }

    @Override
    void clearSearchQueriesCache() {
        SearchCacheManager.clearCache();
    }

    @Override
    void invertSearchInNoteOption() {
        // The stored value is the negation of whatever AppConf holds at call time, so two quick
        // calls cancel each other out.
        AppConf.get().setSearchInNoteTextEnabled(!AppConf.get().isSearchInNoteTextEnabled());
    }

    @Override
    void invertSearchInTrashOption() {
        // Reads the current flag through isEnabledSearchInTrash and stores its opposite.
        AppConf.get().setEnableSearchInTrash(!isEnabledSearchInTrash());
    }

    @Override
    public void detachView() {
        super.detachView();

        // Disposing here stops a load that is still running from reaching a view that has just
        // detached.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }
}
