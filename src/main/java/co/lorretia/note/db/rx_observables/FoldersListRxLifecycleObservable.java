/*
 * Keeps a lifecycle-bound list of folders up to date. Two change listeners, one on notes and one
 * on folders, share a single filter whose fire() runs update(). update() queries folders on a new
 * thread, sorts them, and hands a copy to setValue on the main thread. Subclasses supply the
 * search query, which decides between a title search and the root-level folders. onDestroy cancels
 * any query still running and removes both subscriptions.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.utils.FolderComparator;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.FolderObj;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FoldersListRxLifecycleObservable extends DataProvider<List<FolderObj>> {

    private BlockingResultChangeListener<FolderObj> foldersListener;
    private BlockingResultChangeListener<NoteObj> notesListener;
    private Disposable disposable;
    private NoteObjDao notesDao = DaoProvider.getNoteObjDao();
    private FolderObjDao folderDao = DaoProvider.getFolderObjDao();

    public FoldersListRxLifecycleObservable(LifecycleOwner owner) {
        super(owner);

        // Both listeners are built with this one filter, so a change from either source leads to
        // the same reload of the whole list.
        BlockingResultChangeListener.Filter filter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                FoldersListRxLifecycleObservable.this.update();
            }
        };

        this.foldersListener = new BlockingResultChangeListener<FolderObj>(filter, "FOLDERS_SOURCE");
        this.notesListener = new BlockingResultChangeListener<NoteObj>(filter, "NOTES_SOURCE");

        // The requests carry no conditions, so both subscriptions cover the whole note and folder
        // tables; a folder's sort position can depend on its notes.
        notesDao.subscribeOnChanges(new DaoGetRequest(), notesListener);
        folderDao.subscribeOnChanges(new DaoGetRequest(), foldersListener);

        filter.request(true);
    }

    private void update() {
        // Disposes the previous query first, so an older, slower result cannot reach setValue
        // after a newer one has started.
        cancelRequest();
        disposable = Single.create(new SingleOnSubscribe<List<FolderObj>>() {
            @Override
            public void subscribe(SingleEmitter<List<FolderObj>> emitter) throws Exception {
                folderDao.getUserModels(getFoldersRequest(), false, list -> {
                    // Sorts the DAO's list in place, then copies it, so the published list is
                    // separate from the one the DAO passed in.
                    Collections.sort(list, new FolderComparator(DaoProvider.getNoteObjDao()));

                    // Once a newer update() or onDestroy() has disposed the chain, the emitter
                    // reports disposed and this result is dropped.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(new ArrayList<>(list));
                    }

                    return null;
                });
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setValue, e -> setValue(new ArrayList<>()));
    }

    /**
     * For a query of "   ", the trimmed check fails and only folders whose parentId is "root" are
     * returned; for "work", any folder whose titleInsensitive contains "work" matches at any
     * depth. Both branches exclude the trash and erased parents.
     */
    private DaoGetRequest getFoldersRequest() {
        String searchQuery = getSearchQuery();
        DaoGetRequest request;
        if (StringUtils.isNotEmptyWithTrim(searchQuery)) {
            request = new DaoGetRequest()
                    .contains("titleInsensitive", searchQuery)
                    .anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH", "trash"});

        } else {
            request = new DaoGetRequest()
                    .equalTo("parentId", "root")
                    .anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH", "trash"});
        }
        return request;
    }

    @Override
    public void load() {
        // Requests only through the folders listener; the shared filter still ends in the same
        // full reload.
        foldersListener.request(true);
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels before unsubscribing so no late result is published while the provider is being
        // torn down.
        cancelRequest();
        folderDao.unSubscribeOnChanges(foldersListener);
        notesDao.unSubscribeOnChanges(notesListener);
        super.onDestroy();
    }

    public abstract String getSearchQuery();
}
