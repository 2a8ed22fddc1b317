/*
 * Runs a search screen: it lists recently used queries from a cache, runs a note search and merges
 * it with folder and tag matches into one sectioned list, and opens an attachment from a result,
 * downloading it first if needed. Results reach the view on the main thread through
 * ifViewAttachedWithLockCheck. Starting a recent-query load or a search first disposes the
 * previous subscription of the same kind. searchQuery also destroys and replaces the shared
 * lifecyclerObservable, which the filter reloads, the refine-filters event and the features-card
 * toggle reuse by calling onFiltersChanged and then load.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.result;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import android.content.Intent;
import android.content.res.Resources;
import android.speech.RecognizerIntent;
import android.text.TextUtils;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.SearchInNotesRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.events.RefineFiltersChangeEvent;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.AttachmentHubDownloader;
import com.taldevo.nimbusnote.material.v4.sync.rx.NimbusSyncProvider;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchCacheManager;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;
import com.taldevo.nimbusnote.utils.AppConf;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.SearchQueryIsEmptyException;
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
     * Kept so that a new request or detachView can cancel a load still in flight.
     */
    private Disposable loadRecentQueryDisposable;
    private Disposable loadSearchQueryDisposable;

    /**
     * Holds recent queries: search filters them, put records one, and commit runs separately
     * through commitSearchQueries.
     */
    private SearchCacheManager cacheManager;
    /**
     * The current filter managers are passed to each new search observable in searchQuery, and
     * fresh instances replace them when filters change.
     */
    private FoldersFilterManager foldersFilterManager;
    private TagsFilterManager tagsFilterManager;

    /**
     * Last query: set at once by loadRecentSearchQueries and handleVoiceQueryResult, but by
     * searchQuery only after its empty-query check passes on the background thread.
     */
    private String queryStr;

    /**
     * The one live note-search source; searchQuery destroys the old one before building the next.
     */
    private SearchInNotesRxLifecycleObservable lifecyclerObservable;

    public SearchResultPresenterImpl() {
        cacheManager = new SearchCacheManager();
        foldersFilterManager = new FoldersFilterManager();
        tagsFilterManager = new TagsFilterManager();
    }

    /**
     * Builds the recent-query section on a new thread; with cached queries "a" and "b" the result
     * is [HEADER(recent_search, items [a, b]), FOOTER(clear_search)], and with an empty cache it
     * is an empty list.
     */
    @Override
    void loadRecentSearchQueries(String query) {
        queryStr = query;

        // Drops a delivery still pending from an earlier call, so only the latest query's list
        // reaches the view.
        if (loadRecentQueryDisposable != null && !loadRecentQueryDisposable.isDisposed()) {
            loadRecentQueryDisposable.dispose();
        }

        loadRecentQueryDisposable = Observable
                .just(true)
                .subscribeOn(Schedulers.newThread())
                .map(i -> cacheManager.search(queryStr))
                .map(queries -> {
                    // items collects one RECENT_QUERY entry per cached query and goes inside the
                    // header; list is what the view receives.
                    List<SearchResultItem> items = new ArrayList<>();
                    List<SearchResultItem> list = new ArrayList<>();

                    if (queries.size() > 0) {
                        for (String q : queries) {
                            items.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.RECENT_QUERY, q));
                        }

                        SearchResultItem headerItem = SearchResultItem.getHeaderItem
                                (SearchResultItem.TYPE.HEADER, App.resources().getString(R.string.recent_search), 0, items);
                        list.add(headerItem);
                    }

                    // Holds exactly when the check above does, because items is filled only there,
                    // so the clear-search footer appears only below a non-empty header.
                    if (items.size() > 0) {
                        list.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.FOOTER, App.resources().getString(R.string.clear_search)));
                    }

                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items ->
                        ifViewAttachedWithLockCheck(view -> view.onRecentSearchQueryListLoaded(items)));
    }

    /**
     * Uses the first entry of the recognizer's result list, puts it in the search box, then runs
     * the same search as typed input.
     */
    @Override
    void handleVoiceQueryResult(Intent data) {
        queryStr = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
        ifViewAttachedWithLockCheck(view -> view.setSearchboxQuery(queryStr));
        searchQuery(queryStr);
    }

    /**
     * Shows progress, replaces any earlier search, then on a new thread merges note, folder and
     * tag matches into one list; an empty query or any failure ends in onSearchQueryListLoadError.
     */
    @Override
    void searchQuery(String query) {
        ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.text_please_wait));
        if (loadSearchQueryDisposable != null && !loadSearchQueryDisposable.isDisposed()) {
            loadSearchQueryDisposable.dispose();
        }
        // Destroys the previous search source so that only one stays live at a time.
        if (lifecyclerObservable != null) {
            lifecyclerObservable.onDestroy();
        }

        lifecyclerObservable = new SearchInNotesRxLifecycleObservable(getViewOrNull(), query, foldersFilterManager, tagsFilterManager);

        loadSearchQueryDisposable = Observable
                .just(true)
                .map(i -> {
                    // The exception skips the cache write and the queryStr update and goes to the
                    // error consumer below.
                    if (TextUtils.isEmpty(query)) {
                        throw new SearchQueryIsEmptyException();
                    }
                    queryStr = query;
                    cacheManager.put(query);

                    return query;
                })
                .subscribeOn(Schedulers.newThread())
                .flatMap(queryStr -> {
                    // Loading starts before the source is wrapped; the wrapper's emissions are the
                    // note SearchItem lists combined in the zip below.
                    lifecyclerObservable.load();
                    return LifecycleObservableCompat.create(lifecyclerObservable);
                })
                .flatMap(noteItems -> Observable.zip(
                        ObservableCompat.just(noteItems),
                        searchInFolders(query),
                        searchInTags(query),
                        (noteObjs, folderObjs, tagObjs) -> {
                            // Builds up to three sections, in the order notes, folders, tags; a
                            // section with no matches is left out.
                            Resources resources = App.resources();
                            List<SearchResultItem>
                                    notes = new ArrayList<>(),
                                    folders = new ArrayList<>(),
                                    tags = new ArrayList<>();
                            List<SearchResultItem> list = new ArrayList<>();
                            SearchResultItem headerNoteItem, headerFolderItem, headerTagItem;

                            // Non-extended matches become plain NOTE items; an extended
                            // non-attachment becomes a note item and is remembered; each extended
                            // attachment is added to the list. For example, [note N, text
                            // attachment T, image attachment I] gives notes [N, T, I] with
                            // N.headerItems = [T].
                            if (noteObjs.size() > 0) {
                                SearchResultItem note = null;
                                for (SearchItem noteObj : noteObjs) {
                                    if (!noteObj.isExtended) {
                                        notes.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.NOTE, noteObj.noteGlobalId));
                                    } else {
                                        if (noteObj.isAttachment) {
                                            SearchResultItem attachment = SearchResultItem.getAttachmentExtendedItem(noteObj);
                                            // Only "text" attachments are also nested under the
                                            // last extended note seen, and only if one came
                                            // earlier in the list.
                                            if (noteObj.type.equals("text") && note != null) {
                                                if (note.headerItems == null) {
                                                    note.headerItems = new ArrayList<>();
                                                }
                                                note.headerItems.add(attachment);
                                            }
                                            notes.add(attachment);
                                        } else {
                                            note = SearchResultItem.getNoteExtendedItem(noteObj);
                                            notes.add(note);
                                        }
                                    }
                                }
                                // The icon depends on whether the dark theme is active; the header
                                // wraps the note items.
                                headerNoteItem = SearchResultItem.getHeaderItem(SearchResultItem.TYPE.HEADER,
                                        resources.getString(R.string.notes),
                                        ThemeUtils.isDarkTheme() ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px,
                                        notes);
                                list.add(headerNoteItem);
                            }

                            if (folderObjs.size() > 0) {
                                for (FolderObj folderObj : folderObjs)
                                    folders.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.FOLDER, folderObj.realmGet$globalId()));
                                headerFolderItem = SearchResultItem.getHeaderItem(SearchResultItem.TYPE.HEADER,
                                        resources.getString(R.string.text_folders_explorer_activity),
                                        ThemeUtils.isDarkTheme() ? R.drawable.ic_folder_light_16px : R.drawable.ic_folder_dark_16px,
                                        folders);
                                list.add(headerFolderItem);
                            }

                            if (tagObjs.size() > 0) {
                                for (TagObj tagObj : tagObjs)
                                    tags.add(SearchResultItem.getObjItem(SearchResultItem.TYPE.TAG, tagObj.getTitle()));
                                headerTagItem = SearchResultItem.getHeaderItem(SearchResultItem.TYPE.HEADER,
                                        resources.getString(R.string.text_tags_explorer_activity),
                                        ThemeUtils.isDarkTheme() ? R.drawable.ic_tag_light_16px : R.drawable.ic_tag_dark_16px,
                                        tags);
                                list.add(headerTagItem);
                            }

                            // Leading cards: on a phone with the features card the list starts
                            // [refine, features, sections...]; on a tablet it starts [features,
                            // sections...].
                            SearchResultView view = (SearchResultView) getViewOrNull();
                            boolean isAddRefineSearchItem = false;
                            if (view != null && !view.isTablet()) {
                                list.add(0, SearchResultItem.getRefineSearchItem());
                                isAddRefineSearchItem = true;
                            }
                            if (isNeedToShowSearchFeaturesCard()) {
                                list.add(isAddRefineSearchItem ? 1 : 0, SearchResultItem.getSearchFeaturesItem());
                            }

                            return list;
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> ifViewAttachedWithLockCheck(view ->
                        view.onSearchQueryListLoaded(items)), e -> {
                    // Tells the view first, then passes the error to the shared handler.
                    ifViewAttachedWithLockCheck(SearchResultView::onSearchQueryListLoadError);
                    NimbusErrorHandler.catchError(e);
                });
    }

    /**
     * The card needs both the stored flag and an account that is not offline.
     */
    private boolean isNeedToShowSearchFeaturesCard() {
        return AppConf.get().isNeedToShowSearchFeaturesCard() && isOnlineAccount();
    }

    /**
     * Observable.just takes an already computed value, so the tag query runs when this method is
     * called inside the flatMap, on the search thread.
     */
    private Observable<List<TagObj>> searchInTags(String query) {
        return Observable.just(tagObjDao.getQueryTags(query));
    }

    /**
     * Like searchInTags, the folder query runs when this method is called, not when the observable
     * is subscribed.
     */
    private Observable<List<FolderObj>> searchInFolders(String query) {
        return Observable.just(folderObjDao.getQueryFolders(query));
    }

    @Override
    String getSearchQuery() {
        return queryStr;
    }

    /**
     * Clears the stored cache and starts a fresh manager, then reloads recent queries with an
     * empty query, which also sets queryStr to "".
     */
    @Override
    void cleanSearchFiltersCalled() {
        SearchCacheManager.clearCache();
        cacheManager = new SearchCacheManager();
        loadRecentSearchQueries("");
    }

    @Override
    void commitSearchQueries() {
        cacheManager.commit();
    }

    /**
     * Replaces the folder filter and reruns the current search; without an earlier search only the
     * manager changes.
     */
    @Override
    void reloadFolderFilters() {
        foldersFilterManager = new FoldersFilterManager();
        if (lifecyclerObservable != null) {
            lifecyclerObservable.onFiltersChanged();
            lifecyclerObservable.load();
        }
    }

    /**
     * Same as reloadFolderFilters, for tag filters.
     */
    @Override
    void reloadTagFilters() {
        tagsFilterManager = new TagsFilterManager();
        if (lifecyclerObservable != null) {
            lifecyclerObservable.onFiltersChanged();
            lifecyclerObservable.load();
        }
    }

    /**
     * Three paths: attachment not stored locally, stored but its file not downloaded, or ready to
     * open at once; both download paths hide progress on error.
     */
    @Override
    void openAttachment(SearchResultItem item) {
        ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.search_downloading_document));
        AttachmentObj attachmentObj = DaoProvider.getAttachmentObjDao().get(item.searchNote.attachmentGlobalId);
        // Not stored locally: fetch the whole note from the server first, then read the attachment
        // again from the database.
        if (attachmentObj == null) {
            ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.search_downloading_document));
            ObservableCompat
                    .getAsync()
                    .flatMap(i -> NimbusSyncProvider.downloadNoteFromServer(item.searchNote.noteGlobalId))
                    .delay(10, TimeUnit.MILLISECONDS)
                    .map(i -> {
                        AttachmentObj attach = DaoProvider.getAttachmentObjDao().get(item.searchNote.attachmentGlobalId);
                        // Downloads the file only if the note fetch did not bring it, and saves
                        // the result through attachmentObjDao.
                        if (!attach.isDownloaded()) {
                            attach = AttachmentHubDownloader.getInstance().download(true, item.searchNote.noteGlobalId, item.searchNote.attachmentGlobalId);
                            attachmentObjDao.updateAttachmentFromManualDownloadI(attach);
                        }
                        return attach;
                    })
                    .delay(10, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(obj -> ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(obj)),
                            e -> {
                                NimbusErrorHandler.catchError(e);
                                ifViewAttachedWithLockCheck(SearchResultView::hideSearchProgressView);
                            });
        }
        else {
            // Stored but not downloaded: only the file is fetched, and the returned object is
            // opened.
            if (!attachmentObj.isDownloaded()) {
                ifViewAttachedWithLockCheck(view -> view.showSearchProgressView(R.string.text_please_wait));
                ObservableCompat
                        .getAsync()
                        .map(i -> AttachmentHubDownloader.getInstance().download(true, item.searchNote.noteGlobalId, item.searchNote.attachmentGlobalId))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(obj -> ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(obj)),
                                e -> {
                                    NimbusErrorHandler.catchError(e);
                                    ifViewAttachedWithLockCheck(SearchResultView::hideSearchProgressView);
                                });
            }
            else {
                ifViewAttachedWithLockCheck(view -> view.openAttachByOtherApp(attachmentObj));
            }
        }
    }

    /**
     * Flips the stored features-card flag and then calls onFiltersChanged and load on the current
     * search source, if there is one.
     */
    @Override
    void invertNeedToShowSearchFeatureCard() {
        AppConf appConf = AppConf.get();
        appConf.setNeedToShowSearchFeaturesCard(!appConf.isNeedToShowSearchFeaturesCard());
        if (lifecyclerObservable != null) {
            lifecyclerObservable.onFiltersChanged();
            lifecyclerObservable.load();
        }
    }

    @Override
    boolean isPremiumAccount() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }

    private boolean isOnlineAccount() {
        return !NimbusSDK.getAccountManager().isOfflineAccount();
    }

    /**
     * The base class detaches first; then pending recent-query and search deliveries are
     * cancelled.
     */
    @Override
    public void detachView() {
        super.detachView();

        if (loadRecentQueryDisposable != null && !loadRecentQueryDisposable.isDisposed()) {
            loadRecentQueryDisposable.dispose();
        }
        if (loadSearchQueryDisposable != null && !loadSearchQueryDisposable.isDisposed()) {
            loadSearchQueryDisposable.dispose();
        }
    }

    /**
     * Refine filters changed: both filter managers are replaced, then the current search is
     * reloaded the same way as in reloadFolderFilters and reloadTagFilters.
     */
    @Subscribe
    public void onEvent(RefineFiltersChangeEvent event) {
        foldersFilterManager = new FoldersFilterManager();
        tagsFilterManager = new TagsFilterManager();
        if (lifecyclerObservable != null) {
            lifecyclerObservable.onFiltersChanged();
            lifecyclerObservable.load();
        }
    }
}
