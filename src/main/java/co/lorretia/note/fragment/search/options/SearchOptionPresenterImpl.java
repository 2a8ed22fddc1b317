/*
 * Computes how many folder and tag filters are active and pushes both counts to the attached view
 * on the main thread. Changing or resetting filters marks them changed, posts a bus event and
 * reloads the counts. One load subscription is kept, and it is disposed before each new load and
 * on detach.
 */
package co.lorretia.note.fragment.search.options;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.utils.event_bus.RefineFiltersChangeEvent;
import co.lorretia.note.utils.search.FoldersFilterManager;
import co.lorretia.note.utils.search.TagsFilterManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SearchOptionPresenterImpl extends SearchOptionsPresenter {

    private Disposable loadDataDisposable;
    private boolean isRefineFiltersChanged = false;

    @Override
    void loadData() {
        // Cancels an unfinished earlier load so a stale result cannot overwrite a newer one in the
        // view.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();

        SearchOptionPresenterImpl presenter = this;
        loadDataDisposable = ObservableCompat.getAsync()
                .map(i -> {
                    FoldersFilterManager foldersFilterManager = new FoldersFilterManager();
                    TagsFilterManager tagsFilterManager = new TagsFilterManager();

                    // A selection holding the all-selected marker counts as no filter: with the
                    // marker present the count is 0, and with three specific folders it is 3.
                    int foldersCount = foldersFilterManager.getFilterFolders().contains(FoldersFilterManager.ALL_SELECTED)
                            ? 0
                            : foldersFilterManager.getFilterFolders().size();

                    int tagsCount = tagsFilterManager.getFilterTags().contains(TagsFilterManager.ALL_SELECTED)
                            ? 0
                            : tagsFilterManager.getFilterTags().size();

                    return new Integer[]
                            {
                                    foldersCount,
                                    tagsCount
                            };
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(values -> {
                    // Index 0 holds the folder count and index 1 the tag count, in the order the
                    // array was built.
                    presenter.ifViewAttachedWithLockCheck(view -> view.updateUI(values[0], values[1]));
                });
    }

    @Override
    void onRefineFiltersChange() {
        // The flag is never set back to false here, so it stays true for the rest of this
        // presenter's life.
        isRefineFiltersChanged = true;
        Bus.post(new RefineFiltersChangeEvent());
        SearchOptionPresenterImpl presenter = this;
        ifViewAttachedWithLockCheck(view -> presenter.loadData());
    }

    @Override
    void resetFiltersToDefault() {
        // Both caches are cleared before the reload so that the new counts are read after the
        // clear.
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
        // The load is disposed after the view is detached.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();
    }

}
