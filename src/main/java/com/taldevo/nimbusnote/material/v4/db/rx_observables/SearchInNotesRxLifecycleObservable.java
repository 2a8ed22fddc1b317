/*
 * Publishes note search results for one query to a lifecycle-bound subscriber, and reruns the
 * search whenever the user's notes in Realm change. Offline accounts search the local DAO with the
 * current folder and tag filters. Other accounts check the connection, fetch matches from the
 * server on the first load only, cache them with their global ids, and filter that cached set
 * locally on each later load. A NoConnectionException falls back to the local search, and any
 * other error is passed to NimbusErrorHandler and yields an empty list. The constructor opens a
 * Realm and attaches a listener, and onDestroy detaches the listener before closing that Realm.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.rx.net.RxConnectionChecker;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException;
import com.taldevo.nimbusnote.material.v4.sync.rx.NimbusSyncProvider;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.search.FoldersFilterManager;
import com.taldevo.nimbusnote.material.v4.utils.search.TagsFilterManager;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SearchInNotesRxLifecycleObservable
        extends LifecycleRxObservableOnSubscribe<List<SearchItem>> {

    /**
     * The query is fixed for the lifetime of this instance, so a different query needs a new
     * instance.
     */
    private String searchQuery;
    /**
     * Global ids of the cached server results. Null means the server search has not run yet, and
     * both stages of the online chain test this to choose between the network call and the cache.
     */
    private String[] arr;
    /**
     * Server results from the first online load, re-emitted through ObservableCompat.just on every
     * later load.
     */
    private List<SearchItem> items;

    private NoteObjDao noteObjDao;

    private FoldersFilterManager foldersFilterManager;
    private TagsFilterManager tagsFilterManager;

    /**
     * The query result is kept in a field so the change listener stays attached until onDestroy
     * removes it.
     */
    private RealmResults<NoteObj> userNotes;
    private Realm realm;
    private OrderedRealmCollectionChangeListener<RealmResults<NoteObj>> changeListener;

    public SearchInNotesRxLifecycleObservable(LifecycleOwner owner, String searchQuery
            , FoldersFilterManager foldersFilterManager, TagsFilterManager tagsFilterManager) {
        super(owner);
        this.noteObjDao = DaoProvider.getNoteObjDao();
        this.searchQuery = searchQuery;
        this.foldersFilterManager = foldersFilterManager;
        this.tagsFilterManager = tagsFilterManager;

        realm = App.realm();
        userNotes = noteObjDao.getUserNotesR(realm).findAll();
        // The listener ignores the change set and reruns the whole search.
        changeListener = (notes, changeSet) -> load();
        userNotes.addChangeListener(changeListener);
    }

    /**
     * Swaps in fresh filter manager instances that the next load() will read. It does not start a
     * load itself.
     */
    public void onFiltersChanged() {
        foldersFilterManager = new FoldersFilterManager();
        tagsFilterManager = new TagsFilterManager();
    }

    @Override
    public void load() {
        // The managers are captured at call time, so lambdas running later on another thread keep
        // these objects even if onFiltersChanged replaces the fields or onDestroy nulls them.
        FoldersFilterManager foldersFilter = foldersFilterManager;
        TagsFilterManager tagsFilter = tagsFilterManager;
        if (NimbusSDK.getAccountManager().isOfflineAccount()) {
            // The local search runs inside map on a new thread, and its result goes to setValue.
            ObservableCompat.get().map(o -> {
                List<String> filteredFolders = foldersFilter.getFilterFoldersList();
                List<String> filteredTags = tagsFilter.getFilterTagsList();
                return noteObjDao.getSearchQueryNotes(searchQuery, filteredFolders, filteredTags);
            }).subscribeOn(Schedulers.newThread())
                    .subscribe(this::setValue);
        } else {
            RxConnectionChecker.checkConnection()
                    .flatMap(o -> {
                        // the server search runs once, later loads reuse its results
                        return (arr == null)
                               ? NimbusSyncProvider.notesSearch(searchQuery)
                               : ObservableCompat.just(items);
                    })
                    .map(notes -> {

                        // Only the first successful online pass fills the cache. For example,
                        // results with ids "a" and "b" give arr = ["a", "b"], and every later pass
                        // reuses both the items and arr.
                        if (arr == null) {
                            items = notes;
                            List<String> globalIds = Observable.fromIterable(notes)
                                    .map(searchNote -> searchNote.noteGlobalId)
                                    .toList()
                                    .blockingGet();
                            arr = globalIds.toArray(new String[globalIds.size()]);
                        }

                        List<String> filteredFolders = foldersFilter.getFilterFoldersList();
                        List<String> filteredTags = tagsFilter.getFilterTagsList();


                        // The filters are applied here on every pass, so a filter change narrows
                        // the cached server results without another network call.
                        return noteObjDao.getNotesByIds(notes, arr, filteredFolders, filteredTags);
                    })
                    .subscribeOn(Schedulers.newThread())
                    .onErrorReturn(throwable -> {
                        throwable.printStackTrace();

                        List<SearchItem> searchQueryNotes;
                        // Without a connection, the search falls back to the local notes with the
                        // same filters, so results still appear.
                        if (throwable instanceof NoConnectionException) {
                            List<String> filteredFolders = foldersFilter.getFilterFoldersList();
                            List<String> filteredTags = tagsFilter.getFilterTagsList();

                            searchQueryNotes = noteObjDao.getSearchQueryNotes(searchQuery, filteredFolders, filteredTags);
                        }
                        else {
                            // Any other failure is reported, and the subscriber gets an empty list
                            // instead of an error.
                            NimbusErrorHandler.catchError(throwable);
                            searchQueryNotes = new ArrayList<>();
                        }

                        return searchQueryNotes;
                    })
                    .subscribe(this::setValue);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is removed before the Realm closes, so no load() fires against a closed
        // Realm. The isValid check skips results that are already invalidated.
        if (userNotes != null && userNotes.isValid() && changeListener != null) {
            userNotes.removeChangeListener(changeListener);
        }

        if (realm != null & !realm.isClosed()) {
            realm.close();
        }

        this.foldersFilterManager = null;
        this.tagsFilterManager = null;
    }
}
