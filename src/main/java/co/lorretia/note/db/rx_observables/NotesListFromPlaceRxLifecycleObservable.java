/*
 * Supplies bottom-sheet items for the notes whose global ids come from getNotes(), skipping
 * trashed and erased notes, and rebuilds them whenever the note change listener fires. The
 * constructor fixes the query and subscribes to the note DAO. update() loads the notes on a new
 * thread, fetches each note's preview image, and delivers the items to setValue on the main
 * thread. A newer update() disposes the older one, and onDestroy() cancels any load and
 * unsubscribes.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.model.NoteBottomSheetItem;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class NotesListFromPlaceRxLifecycleObservable extends DataProvider<List<NoteBottomSheetItem>> {
    private NoteObjDao noteDao = DaoProvider.getNoteObjDao();
    private DaoGetRequest daoGetRequest;
    private BlockingResultChangeListener<NoteObj> notesListener;
    private Disposable disposable;

    public NotesListFromPlaceRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);

        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };

        notesListener = new BlockingResultChangeListener<>(lFilter, "NOTES_SOURCE");

        // getNotes() runs during the base constructor, so a subclass must not depend on its own
        // fields being initialised, and the ids are captured only once.
        daoGetRequest = new DaoGetRequest().notEqualTo("parentId", "trash").notEqualTo("parentId", "ERASED_FROM_TRASH")
                .anyEqualTo("globalId", getNotes().toArray(new String[]{}));

        noteDao.subscribeOnChanges(daoGetRequest, notesListener);
        notesListener.request(false);
    }

    public abstract Set<String> getNotes();

    private void update() {
        cancelRequest();
        disposable = Single.<List<NoteBottomSheetItem>>create(emitter -> {
            List<NoteObj> noteObjs = noteDao.getUserModels(daoGetRequest.withPriority(10));

            // Each note becomes an inner observable that emits one item when its preview callback
            // runs. flatMap merges them as they complete, so the item order need not follow the
            // query's order.
            List<NoteBottomSheetItem> noteList = Observable.fromIterable(noteObjs).flatMap(noteObj -> Observable.<NoteBottomSheetItem>create(obs_item -> {
                noteObj.getPreviewImage(noteObj1 -> {
                    if (!obs_item.isDisposed()) {
                        obs_item.onNext(NoteBottomSheetItem.fromNoteObj(noteObj, noteObj1));
                        obs_item.onComplete();
                    }
                    return null;
                });
            })).toList().blockingGet();

            // The copy is emitted only if the load was not cancelled while the previews were
            // gathered; any error, including one from a preview lookup, results in an empty list.
            if (!emitter.isDisposed())
                emitter.onSuccess(new ArrayList<>(noteList));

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
        cancelRequest();
        noteDao.unSubscribeOnChanges(notesListener);
        super.onDestroy();
    }
}
