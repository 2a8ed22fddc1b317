/*
 * Publishes note search results through a lifecycle-bound DataProvider and reruns the search when
 * the note DAO reports changes or load() asks for data. The listener's Filter calls update(),
 * which cancels the running search and, only while the owner is ACTIVE, searches note titles
 * locally for an offline account, or otherwise zips the local search with a server search. That
 * combined list is then resolved against local notes that pass the trash, folder and tag filters.
 * Results reach setValue on the main thread, and an error yields an empty list. Subclasses supply
 * the query and the filter managers, and onDestroy cancels and unsubscribes.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;
import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.utils.comparators.NoteComparator;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.utils.search.FoldersFilterManager;
import co.lorretia.note.utils.search.TagsFilterManager;
import co.lorretia.note.utils.sync.NimbusSyncProvider;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchInNotesRxLifecycleObservable extends DataProvider<List<SearchItem>> {
    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

    private Disposable disposable;
    private BlockingResultChangeListener<NoteObj> notesListener;
    /**
     * Global ids of the latest merged result list, written inside the background map step just
     * before getNotesByIds reads them.
     */
    private String[] arr;

    private DaoGetRequest daoGetRequest;

    public SearchInNotesRxLifecycleObservable(LifecycleOwner owner) {
        super(owner);

        BlockingResultChangeListener.Filter updateFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };
        notesListener = new BlockingResultChangeListener<>(updateFilter, "NOTES_SOURCE");

        daoGetRequest = new DaoGetRequest();
        // The empty DaoGetRequest watches all notes, and the listener's fire() is the only path
        // into update().
        noteObjDao.subscribeOnChanges(daoGetRequest, notesListener);
        notesListener.request(false);
    }

    private void update() {
        // Cancelling first stops an older search from calling setValue after a newer one starts,
        // and it also drops a pending search when the owner is no longer active.
        cancelRequest();
        if (getState() != LifecycleOwner.STATE.ACTIVE) {
            return;
        }

        if(NimbusSDK.getAccountManager().isOfflineAccount()) {
            // The flatMap defers localSearch, so the title query runs on the new thread rather
            // than on the caller's thread.
            disposable = ObservableCompat.get()
                    .flatMap(b -> localSearch(getSearchQuery()))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::setValue,
                            throwable -> setValue(new ArrayList<>())
                    );
        } else {
            // localSearch and serverSearch are called here, on the caller's thread, so the local
            // DB query runs before subscribeOn applies. filter() appends local items missing from
            // the server list: server [A, B] and local [B, C] give [A, B, C].
            disposable = Observable.zip(localSearch(getSearchQuery()), serverSearch(getSearchQuery()),
                    (localSearch, serverSearch) -> filter(serverSearch,localSearch))
                    .map(serverSearchItems -> {
                        // Collects the noteGlobalId of every merged item, so getNotesByIds can
                        // fetch the matching local notes in one query.
                        List<String> noteGlobalIdList = Observable.fromIterable(serverSearchItems).map(searchItem -> searchItem.noteGlobalId).toList().blockingGet();
                        arr = noteGlobalIdList.toArray(new String[noteGlobalIdList.size()]);
                        List<String> selectedFolderIds = getFoldersFilterManager().getFilterFoldersList();
                        List<String> selectedTagIds = getTagsFilterManager().getFilterTagsList();
                        return getNotesByIds(serverSearchItems, arr, selectedFolderIds, selectedTagIds);
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(throwable -> {
                        throwable.printStackTrace();
                        NimbusErrorHandler.catchError(throwable);
                        return new ArrayList<>();
                    })
                    .subscribe(this::setValue,
                            throwable -> setValue(new ArrayList<>()));
        }
    }

    @Override
    public void load() {
        notesListener.request(true);
    }

    /**
     *  Выборка записок по Глобал АйДи
     */
    public List<SearchItem> getNotesByIds(List<SearchItem> serverSearchItems, String[] arr, List<String> selectedFolderIds, List<String> selectedTagIds) {
        // Loads local notes whose globalId is in arr, excluding trash and ERASED_FROM_TRASH, and
        // sorts them with NoteComparator. It then rebuilds the result in that order: each note
        // contributes its first non-attachment item, followed by its attachment items. Items whose
        // note is not found locally are dropped.
        DaoGetRequest request = new DaoGetRequest()
                .in("globalId", arr)
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH");

        // A folder restriction applies only when the list is non-empty and its first entry is not
        // the ALL_SELECTED marker. An empty list means every folder.
        if(selectedFolderIds.size() > 0 && !selectedFolderIds.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
            request.anyEqualTo("parentId", selectedFolderIds.toArray());
        }

        if(selectedTagIds.size() > 0 && !selectedTagIds.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
            List<String> selectedTagIdsCopy = new ArrayList<>();
            for (String tagId : selectedTagIds) {
                // Each tag id is wrapped in double quotes, so 12 becomes "12". That quoted value
                // does not match inside "123".
                selectedTagIdsCopy.add("\"" + tagId + "\"");
            }
            request.contains("tags", selectedTagIdsCopy.toArray(new String[]{}));
        }

        List<NoteObj> notes =  noteObjDao.getUserModels(request);
        Collections.sort(notes, new NoteComparator(reminderObjDao));

        List<SearchItem> items = new ArrayList<>();
        if(notes.size() > 0){
            for (NoteObj noteObj : notes) {
                for (SearchItem serverSearchItem : serverSearchItems) {
                    // Items for other notes and attachment items themselves are skipped here.
                    // Attachment items are added only through their parent note below.
                    if(!serverSearchItem.noteGlobalId.equals(noteObj.getGlobalId()) || serverSearchItem.isAttachment) continue;
                    items.add(serverSearchItem);

                    if(serverSearchItem.attachments.size() > 0){
                        for (SearchItem.Attachment attachment : serverSearchItem.attachments) {
                            // OCR attachments are skipped. For any other attachment, the first
                            // item with the same attachmentGlobalId is appended right after its
                            // note's item.
                            if(attachment.isOcr) continue;
                            for (SearchItem serverSearchItem2 : serverSearchItems) {
                                if(!attachment.attachmentGlobalId.equals(serverSearchItem2.attachmentGlobalId)) continue;
                                items.add(serverSearchItem2);
                                break;
                            }
                        }
                    }

                    // Stopping at the first match lists each note once, even if several items
                    // share its noteGlobalId.
                    break;
                }
            }
        }

        return items;
    }

    private List<SearchItem> getSearchQueryNotes(String searchQuery, List<String> selectedFolderIds, List<String> selectedTagIds) {

        // Offline variant that matches notes whose title contains the query under the same trash,
        // folder and tag rules. The sorted notes become offline SearchItems.
        DaoGetRequest request = new DaoGetRequest()
                .notEqualTo("parentId", "trash")
                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                .contains("title",searchQuery);

        if(selectedFolderIds.size() > 0 && !selectedFolderIds.get(0).equals(FoldersFilterManager.ALL_SELECTED)) {
            request.anyEqualTo("parentId", selectedFolderIds.toArray());
        }

        if(selectedTagIds.size() > 0 && !selectedTagIds.get(0).equals(TagsFilterManager.ALL_SELECTED)) {
            List<String> selectedTagIdsCopy = new ArrayList<>();
            for (String tagId : selectedTagIds) {
                selectedTagIdsCopy.add("\"" + tagId + "\"");
            }
            request.contains("tags", selectedTagIdsCopy.toArray(new String[]{}));
        }

        List<NoteObj> notes =  noteObjDao.getUserModels(request);
        Collections.sort(notes, new NoteComparator(reminderObjDao));

        return Observable.fromIterable(notes)
                .map(nn -> SearchItem.newOfflineNote(nn.getGlobalId()))
                .toList()
                .blockingGet();
    }

    /**
     * Returns filterList itself, extended with the mainList elements that equal none of its
     * entries; the caller's list is mutated. Duplicates inside mainList are all kept.
     */
    private <T> List<T> filter(List<T> filterList, List<T> mainList){
        return Observable.fromIterable(mainList)
                .filter(t ->  {
                    for (T filterT : filterList) {
                        if(filterT.equals(t)) return false;
                    }
                    return true;
                })
                .toList()
                .map(ts -> {
                    filterList.addAll(ts);
                    return filterList;
                })
                .blockingGet();
    }

    public abstract String getSearchQuery();

    public abstract FoldersFilterManager getFoldersFilterManager();

    public abstract TagsFilterManager getTagsFilterManager();

    public Observable<List<SearchItem>> localSearch(String query) {
        // The query runs synchronously when this method is called, and Observable.just only wraps
        // the finished list.
        List<SearchItem> localItems = getSearchQueryNotes(query, getFoldersFilterManager().getFilterFoldersList(), getTagsFilterManager().getFilterTagsList());
        return Observable.just(localItems);
    }

    public Observable<List<SearchItem>> serverSearch(String query){
        // Server failures become an empty list, so the zip still emits the local results.
        return NimbusSyncProvider.notesSearch(query).onErrorResumeNext((Throwable v) -> Observable.just(new ArrayList<>()));
    }

    private void cancelRequest() {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // The order matters: cancel the search, stop DAO change callbacks, then let the base class
        // finish.
        cancelRequest();
        noteObjDao.unSubscribeOnChanges(notesListener);
        super.onDestroy();
    }
}
