/*
 * Backs the tag refine screen by building rows from the visible tags on a background thread and
 * passing them, with the filter manager's current tag set, to the view. Toggles and resets change
 * a TagsFilterManager, raise isTagFiltersChanged, and reload the list so the view shows the new
 * state. commitFilterChanges calls commit on the manager and clears the flag before telling the
 * view. Only one list load is kept at a time: a new loadList or detachView disposes the previous
 * subscription.
 */
package co.lorretia.note.fragment.search.refine_tags;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.utils.search.TagsFilterManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RefineTagsSearchPresenterImpl extends RefineTagsSearchPresenter {

    /**
     * Set by reset and toggle and cleared only by commit; the fragment's back handling reads it to
     * decide whether to commit.
     */
    private boolean isTagFiltersChanged = false;
    private TagsFilterManager filterManager;

    private Disposable loadListDisposable;

    public RefineTagsSearchPresenterImpl() {
        filterManager = new TagsFilterManager();
    }

    @Override
    void loadList() {
        // Disposing the earlier load stops a slower, older query from delivering after a newer
        // one.
        if (loadListDisposable != null)
            if (!loadListDisposable.isDisposed())
                loadListDisposable.dispose();
        // The emitted value only starts the chain; the DAO query and row building run on a new
        // thread.
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(isFolderCase -> {
                    List<TagObj> folders = getTagObjDao().getVisibleTags();
                    List<SearchResultItem> list = new ArrayList<>();
                    for (TagObj f : folders) {
                        // Each row is built from the tag's title.
                        list.add(SearchResultItem.getTagItem(f.getTitle()));
                    }
                    // First row is the "all tags" entry
                    list.add(0, SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, TagsFilterManager.ALL_SELECTED));
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // This runs on the main thread and reaches the view only if one is still
                    // attached.
                    ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list, filterManager.getFilterTags()));
                });
    }

    @Override
    void resetTagFiltersToDefault() {
        // A reset counts as a change even if no filters were set, so the next back press commits.
        isTagFiltersChanged = true;
        filterManager.clearFilters();
        // The reload makes the rows reflect the cleared filters.
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    boolean isTagFiltersChanged() {
        return isTagFiltersChanged;
    }

    @Override
    void addOrRemoveFilter(String title) {
        // The toggle runs inside the getAsync chain, and the reload is moved back to the main
        // thread.
        ObservableCompat.getAsync()
                .map(dummy -> {
                    isTagFiltersChanged = true;
                    filterManager.addOrRemove(title);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    ifViewAttachedWithLockCheck(view -> loadList());
                });
    }

    @Override
    void commitFilterChanges() {
        // Order matters: the flag is cleared before the view is told, so the second back press
        // that onFiltersChangesCommited triggers falls through to default handling instead of
        // committing again.
        filterManager.commit();
        isTagFiltersChanged = false;
        ifViewAttachedWithLockCheck(RefineTagsSearchView::onFiltersChangesCommited);
    }

    @Override
    public void detachView() {
        super.detachView();
        // A pending load is disposed so that it does not outlive the detached view.
        if (loadListDisposable != null)
            if (!loadListDisposable.isDisposed())
                loadListDisposable.dispose();
    }
}
