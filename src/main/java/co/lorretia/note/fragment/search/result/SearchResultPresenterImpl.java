/*
 * Drives the search results screen: it holds the current query and the folder and tag filter
 * managers, and hands them to the data provider created for the "NOTES" tag. injectObservable
 * joins that provider's note hits with local folder and tag matches into a sectioned list, which
 * the matching listener passes to the view with the current query. Typed and voice queries both go
 * through searchQuery, which records the query in the cache manager and calls loadData with the
 * notes tag; filter resets, the refine event and the features-card toggle also call loadData.
 * Recent queries are read from the cache on a new thread and delivered on the main thread.
 * openAttachment picks one of three paths depending on whether the attachment exists locally and
 * is downloaded.
 */
package co.lorretia.note.fragment.search.result;

import android.content.Intent;
import android.content.res.Resources;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachDownloader;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxQueueEngine;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.SearchInNotesRxLifecycleObservable;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.BasePanelPresenter;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.event_bus.RefineFiltersChangeEvent;
import co.lorretia.note.utils.search.FoldersFilterManager;
import co.lorretia.note.utils.search.SearchCacheManager;
import co.lorretia.note.utils.search.TagsFilterManager;
import co.lorretia.note.utils.sync.NimbusSyncProvider;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

public class SearchResultPresenterImpl extends SearchResultPresenter {
    /**
     * Only tag accepted by both getLiveCycleObservable and getProviderListener; every loadData
     * call in this class passes it.
     */
    private final String NOTES_TAG = "NOTES";

    /**
     * Subscription of the latest recent-query load, kept so that a newer call or detachView can
     * dispose it before its results arrive.
     */
    private Disposable loadRecentQueryDisposable;

    /**
     * Current query, read by the provider, injectObservable, the listener and getSearchQuery;
     * written by loadRecentSearchQueries, handleVoiceQueryResult and non-empty searchQuery calls.
     */
    private String queryStr;
    /**
     * Replaced with a new instance, not cleared in place, when cleanSearchFiltersCalled runs.
     */
    private SearchCacheManager cacheManager = new SearchCacheManager();
    /**
     * The folder and tag managers are swapped for new instances on every filter reload and on the
     * refine event.
     */
    private FoldersFilterManager foldersFilterManager = new FoldersFilterManager();
    private TagsFilterManager tagsFilterManager = new TagsFilterManager();

    //region life cycle provider
    @Override
    public DataProvider<?> getLiveCycleObservable(String tag, SearchResultView view) {
        switch (tag) {
            case NOTES_TAG: {
                // The anonymous provider reads the outer fields on each call, so a later
                // reassignment of queryStr or of a manager is seen by the next query.
                return new SearchInNotesRxLifecycleObservable(view) {
                    @Override
                    public String getSearchQuery() {
                        return queryStr;
                    }

                    @Override
                    public FoldersFilterManager getFoldersFilterManager() {
                        return foldersFilterManager;
                    }

                    @Override
                    public TagsFilterManager getTagsFilterManager() {
                        return tagsFilterManager;
                    }
                };
            }
            default: {
                // Any tag other than NOTES_TAG fails fast here and in getProviderListener.
                throw new RuntimeException("Can't find any tag");
            }
        }
    }

    @Override
    public Observable<?> injectObservable(Object data) {
        // zip pairs the single provider list, cast to List<SearchItem>, with one folder list and
        // one tag list; the folder and tag queries use queryStr as it is when injectObservable is
        // called.
        return Observable.zip(ObservableCompat.just((List<SearchItem>) data), searchInFolders(queryStr), searchInTags(queryStr),
                (searchItems, folderObjs, tagObjs) -> {
                    Resources resources = App.resources();
                    List<SearchResultItem> notes = new ArrayList<>();
                    List<SearchResultItem> folders = new ArrayList<>();
                    List<SearchResultItem> tags = new ArrayList<>();

                    List<SearchResultItem> elements = new ArrayList<>();
                    // Each section header is added only when its list is non-empty, so a query
                    // with no hits at all yields only the refine and features items, if any.
                    if (searchItems.size() > 0) {
                        SearchResultItem lastNoteItem = null;
                        for (SearchItem searchItem : searchItems) {
                            // Plain hits become note entries keyed by global id; extended hits are
                            // split into note entries and attachment entries.
                            if (!searchItem.isExtended) {
                                notes.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.NOTE, searchItem.noteGlobalId));
                            } else {
                                if (searchItem.isAttachment) {
                                    SearchResultItem searchResultItem = SearchResultItem.getAttachmentExtendedItem(searchItem);
                                    // text attachments are also grouped under the preceding note
                                    if (searchItem.type.equals("text") && lastNoteItem != null) {
                                        // Example: extended note N, text attachment A, non-text
                                        // attachment B gives notes [N, A, B] with N.headerItems =
                                        // [A]. A text attachment seen before any extended note
                                        // only goes into notes, and plain hits do not reset
                                        // lastNoteItem.
                                        if (lastNoteItem.headerItems == null) {
                                            lastNoteItem.headerItems = new ArrayList<>();
                                        }
                                        lastNoteItem.headerItems.add(searchResultItem);
                                    }
                                    notes.add(searchResultItem);
                                } else {
                                    lastNoteItem = SearchResultItem.getNoteExtendedItem(searchItem);
                                    notes.add(lastNoteItem);
                                }
                            }
                        }
                        // One header wraps the whole notes list; the icon depends on the current
                        // theme.
                        elements.add(SearchResultItem.getHeaderItem(
                                SearchResultItem.TYPE.HEADER,
                                resources.getString(R.string.notes),
                                ThemeUtils.isDarkTheme() ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px,
                                notes));
                    }
                    if (folderObjs.size() > 0) {
                        for (FolderObj folderObj : folderObjs) {
                            // Folder entries are keyed by global id, while tag entries below are
                            // keyed by title.
                            folders.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.FOLDER, folderObj.realmGet$globalId()));
                        }
                        elements.add(SearchResultItem.getHeaderItem(
                                SearchResultItem.TYPE.HEADER,
                                resources.getString(R.string.text_folders_explorer_activity),
                                ThemeUtils.isDarkTheme() ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px,
                                folders));
                    }
                    if (tagObjs.size() > 0) {
                        for (TagObj tagObj : tagObjs) {
                            tags.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.TAG, tagObj.getTitle()));
                        }
                        elements.add(SearchResultItem.getHeaderItem(
                                SearchResultItem.TYPE.HEADER,
                                resources.getString(R.string.text_tags_explorer_activity),
                                ThemeUtils.isDarkTheme() ? R.drawable.ic_tag_light_16px : R.drawable.ic_tag_dark_16px, tags));
                    }
                    // The view may be detached at this point; with no view the refine item is not
                    // added.
                    SearchResultView searchResultView = getViewOrNull();
                    // position tracks where the features card goes: on a phone, refine sits at 0
                    // and the card at 1; on a tablet or with no view, the card goes to 0. All
                    // section headers follow these items.
                    int position = 0;
                    if (searchResultView != null && !searchResultView.isTablet()) {
                        elements.add(0, SearchResultItem.getRefineSearchItem());
                        position++;
                    }
                    if (isNeedToShowSearchFeaturesCard()) {
                        elements.add(position, SearchResultItem.getSearchFeaturesItem());
                    }
                    return elements;
                });
    }

    @Override
    public BasePanelPresenter.OnDataListener<?> getProviderListener(String tag) {
        switch (tag) {
            case NOTES_TAG: {
                return new OnDataListener() {
                    @Override
                    public void onLoadSuccess(Object data) {
                        // Passes queryStr as read when the callback runs, together with the list
                        // produced by the provider.
                        ifViewAttachedWithLockCheck(view -> view.onSearchQueryListLoaded(queryStr, (List<SearchResultItem>) data));
                    }

                    @Override
                    public void onLoadFail(Throwable e) {
                        ifViewAttachedWithLockCheck(SearchResultView::onSearchQueryListLoadError);
                        // The view is told first, then the error goes to the SDK error handler.
                        NimbusErrorHandler.catchError(e);
                    }
                };
            }
            default: {
                throw new RuntimeException("Can't find any tag");
            }
        }
    }
    //endregion

    @Override
    boolean isPremiumAccount() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }

    @Override
    void loadRecentSearchQueries(String query) {
        // Stored before the cache lookup so that the lookup below and later note searches use the
        // same query.
        queryStr = query;
        // Cancels an unfinished lookup so that results for an older query cannot arrive after
        // newer ones.
        if (loadRecentQueryDisposable != null && !loadRecentQueryDisposable.isDisposed()) {
            loadRecentQueryDisposable.dispose();
        }

        // The cache search and item building run on a new thread; the map reads the field queryStr
        // when it runs, while the view receives the query argument.
        loadRecentQueryDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(o -> cacheManager.search(queryStr))
                .map(queries -> {
                    List<SearchResultItem> searchItems = new ArrayList<>();
                    List<SearchResultItem> elements = new ArrayList<>();
                    // No recent queries yields an empty list; otherwise a header with icon 0 holds
                    // all queries.
                    if (queries.size() > 0) {
                        for (String str : queries) {
                            searchItems.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, str));
                        }

                        elements.add(SearchResultItem.getHeaderItem(
                                SearchResultItem.TYPE.HEADER,
                                App.resources().getString(R.string.recent_search),
                                0, searchItems));
                    }
                    // searchItems is non-empty exactly when a header was added, so the clear
                    // footer always follows that header.
                    if (searchItems.size() > 0) {
                        elements.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.FOOTER,
                                App.resources().getString(R.string.clear_search)));
                    }
                    return elements;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view -> view.onRecentSearchQueryListLoaded(query, items)));
    }

    @Override
    void handleVoiceQueryResult(Intent data) {
        // The recognizer's result list must be present and non-empty; the first entry is used as
        // the query.
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

        queryStr = results.get(0);
        // The search box is updated before the search runs so that it shows the recognized text.
        ifViewAttachedWithLockCheck(searchResultView -> searchResultView.setSearchboxQuery(queryStr));
        searchQuery(queryStr);
    }

    @Override
    void searchQuery(String queryStr) {
        // Null or empty queries are ignored: nothing is cached, the progress view is not shown and
        // no reload runs.
        if (!TextUtils.isEmpty(queryStr)) {
            this.queryStr = queryStr;
            // Only put is called here; commitSearchQueries calls commit on the cache manager
            // separately.
            cacheManager.put(this.queryStr);
            ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(co.lorretia.core.R.string.text_please_wait));
            loadData(NOTES_TAG);
        }
    }

    private boolean isNeedToShowSearchFeaturesCard() {
        // The card needs both the configuration flag and an account that is not offline.
        return AppConf.get().isNeedToShowSearchFeaturesCard() && isOnlineAccount();
    }

    private Observable<List<TagObj>> searchInTags(String query) {
        // The DAO query runs right away; the Observable just emits its result once for zip.
        return Observable.just(getTagObjDao().getVisibleTags(query));
    }

    private Observable<List<FolderObj>> searchInFolders(String query) {
        return Observable.just(getFolderObjDao().searchFolders(query));
    }

    @Override
    String getSearchQuery() {
        return queryStr;
    }

    @Override
    void cleanSearchFiltersCalled() {
        // Clears the cache through the static call, replaces the presenter's instance, then
        // reloads the recent list with an empty query so the view reflects the cleared cache.
        SearchCacheManager.clearCache();
        cacheManager = new SearchCacheManager();
        loadRecentSearchQueries("");
    }

    @Override
    void commitSearchQueries() {
        cacheManager.commit();
    }

    @Override
    void reloadFolderFilters() {
        // A fresh manager and a reload of the note results; reloadTagFilters does the same for
        // tags.
        foldersFilterManager = new FoldersFilterManager();
        loadData(NOTES_TAG);
    }

    @Override
    void reloadTagFilters() {
        tagsFilterManager = new TagsFilterManager();
        loadData(NOTES_TAG);
    }

    @Override
    void openAttachment(SearchResultItem item) {
        // The workspace id is read before any view or DAO calls, for the note download below.
        String workSpaceId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();

        ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.search_downloading_document));

        // A missing local attachment means the note is downloaded before the attachment; one that
        // exists but is not downloaded is downloaded alone; a downloaded one is opened directly.
        AttachmentObj attach = DaoProvider.getAttachmentObjDao().getUserModel(item.searchNote.attachmentGlobalId);
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();

        // Without a current workspace nothing is downloaded or opened.
        if (workSpace == null) return;
        if (attach == null) {
            ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.search_downloading_document));

            // The note download completes, then the original item is re-emitted; the attachment
            // download keeps only progress events that carry an object and takes the last one,
            // which is opened by another app. Errors go to the handler and hide the progress view.
            ObservableCompat.getAsync()
                    .flatMap(o -> NimbusSyncProvider.downloadNote(item.searchNote.noteGlobalId, workSpaceId).andThen(Observable.just(o)))
                    .delay(10, TimeUnit.MILLISECONDS)
                    .flatMap(o -> RxAttachDownloader.Companion.getInstance().download(
                            new RxAttachDownloader.Option(
                                    workSpace.getGlobalId(),
                                    item.searchNote.noteGlobalId,
                                    item.searchNote.attachmentGlobalId,
                                    true))
                            .filter(progress -> progress.getObj() != null)
                            .map(RxQueueEngine.Progress::getObj)
                            .lastElement()
                            .toObservable()
                    )
                    .delay(10, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(o)),
                            e -> {
                                NimbusErrorHandler.catchError(e);
                                ifViewAttachedWithLockCheck(SearchResultView::hideSearchProgressView);
                            });

        } else if (!attach.isDownloaded()) {
            ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(co.lorretia.core.R.string.text_please_wait));

            // Here the download chain is subscribed inside map; that inner subscription opens the
            // attachment or reports the error, and the outer subscribe only starts the async step.
            ObservableCompat.getAsync()
                    .map(aVoid -> RxAttachDownloader.Companion.getInstance().download(
                            new RxAttachDownloader.Option(
                                    workSpace.getGlobalId(),
                                    item.searchNote.noteGlobalId,
                                    item.searchNote.attachmentGlobalId,
                                    true))
                            .filter(progress -> progress.getObj() != null)
                            .map(RxQueueEngine.Progress::getObj)
                            .lastElement()
                            .toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    o -> ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(o)),
                                    e -> {
                                        NimbusErrorHandler.catchError(e);
                                        ifViewAttachedWithLockCheck(SearchResultView::hideSearchProgressView);
                                    }))
                    .subscribe();

        } else {
            // Already downloaded, so it is opened at once with no progress step.
            ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(attach));
        }
    }

    @Override
    void invertNeedToShowSearchFeatureCard() {
        // Flips the stored flag and reloads so that injectObservable adds or leaves out the
        // features card.
        boolean isNeedToShow = AppConf.get().isNeedToShowSearchFeaturesCard();
        AppConf.get().setNeedToShowSearchFeaturesCard(!isNeedToShow);
        loadData(NOTES_TAG);
    }

    private boolean isOnlineAccount() {
        return !NimbusSDK.getAccountManager().isOfflineAccount();
    }

    @Override
    public void detachView() {
        super.detachView();

        // After the base detach, any unfinished recent-query load is disposed so that it no longer
        // runs once the view is gone.
        if (loadRecentQueryDisposable != null && !loadRecentQueryDisposable.isDisposed()) {
            loadRecentQueryDisposable.dispose();
        }
    }

    @Subscribe
    public void onEvent(RefineFiltersChangeEvent event) {
        foldersFilterManager = new FoldersFilterManager();
        tagsFilterManager = new TagsFilterManager();
        loadData(NOTES_TAG);
    }
}
