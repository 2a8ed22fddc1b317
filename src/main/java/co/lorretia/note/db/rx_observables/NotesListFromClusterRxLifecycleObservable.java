/*
 * Supplies the notes whose global ids come from getNotes(), leaving out notes in the trash or
 * erased from it, and queries them again whenever the note change listener fires. The constructor
 * builds the query once, registers it with the note DAO and asks for a first load. Each fire()
 * runs update(), which loads the notes on a new thread and hands them to setValue on the main
 * thread. Only the latest load survives, because update() disposes any query still running;
 * onDestroy() cancels it and drops the subscription.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class NotesListFromClusterRxLifecycleObservable extends DataProvider<List<NoteObj>> {
    private NoteObjDao noteDao = DaoProvider.getNoteObjDao();
    private DaoGetRequest daoGetRequest;
    private BlockingResultChangeListener<NoteObj> notesListener;
    private Disposable disposable;

    protected NotesListFromClusterRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);

        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };

        notesListener = new BlockingResultChangeListener<>(lFilter, "NOTES_SOURCE");

        // getNotes() is called here, inside the base constructor, so a subclass must answer it
        // without relying on its own fields being set yet. The id set is read only this once, so
        // later changes to it never reach the query.
        daoGetRequest = new DaoGetRequest().notEqualTo("parentId", "trash").notEqualTo("parentId", "ERASED_FROM_TRASH")
                .anyEqualTo("globalId", getNotes().toArray(new String[]{}));

        noteDao.subscribeOnChanges(daoGetRequest, notesListener);
        notesListener.request(false);
    }

    public abstract Set<String> getNotes();

    private void update() {
        cancelRequest();
        // A failed query yields an empty list rather than keeping the old value, and the
        // isDisposed check keeps a cancelled load from emitting.
        disposable = Single.<List<NoteObj>>create(emitter -> {
            List<NoteObj> notes = noteDao.getUserModels(daoGetRequest.withPriority(10));
            if (!emitter.isDisposed())
                emitter.onSuccess(new ArrayList<>(notes));

        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::setValue, throwable -> setValue(new ArrayList<>()));
    }

    @Override
    public void load() {
        notesListener.request(true);
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onDestroy() {
        // Cancelling before unsubscribing and before the base teardown stops a load in flight from
        // reaching setValue afterwards.
        cancelRequest();
        noteDao.unSubscribeOnChanges(notesListener);
        super.onDestroy();
    }
}
