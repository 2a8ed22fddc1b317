/*
 * Watches a single note by its global ID and publishes it as a NoteObjLazy. A listener subscribed
 * only to notes with that globalId runs update() through its filter. update() fetches the note on
 * a new thread and calls setValue on the main thread, or setError if the chain fails. onDestroy
 * cancels the pending fetch and removes the subscription.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;
import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.beans.NoteObjLazy;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class NoteObjRxLifecycleObservable extends DataProvider<NoteObjLazy> {

    private BlockingResultChangeListener<NoteObj> notesListener;
    private Disposable disposable;
    private NoteObjDao noteDao = DaoProvider.getNoteObjDao();
    private String noteID;

    protected String getNoteID() {
        return noteID;
    }

    /**
     * The ID is stored before the subscription is made, because getNoteID() is read when building
     * the subscription request.
     */
    public NoteObjRxLifecycleObservable(LifecycleOwner owner, String noteID) {
        super(owner);
        this.noteID = noteID;
        BlockingResultChangeListener.Filter filter = new BlockingResultChangeListener.Filter(false) {
            @Override
            public void fire() {
                NoteObjRxLifecycleObservable.this.update();
            }
        };

        this.notesListener = new BlockingResultChangeListener<NoteObj>(filter, "NOTES_SOURCE");

        // The change subscription is limited to rows whose globalId equals this note's ID, so
        // edits to other notes do not trigger a reload.
        noteDao.subscribeOnChanges(new DaoGetRequest().equalTo("globalId", getNoteID()), notesListener);

        notesListener.request(false);
    }


    public NoteObjRxLifecycleObservable(LifecycleOwner owner) {
        // With no ID, both the subscription filter and later fetches use a null globalId.
        this(owner, null);
    }

    private void update() {
        // A new fetch replaces any pending one, so only the latest result is delivered.
        cancelRequest();
        disposable = Single.create((SingleOnSubscribe<NoteObj>) emitter ->
                noteDao.getUserModel(getNoteID(), obj -> {
                    // Skips delivery once the chain has been disposed by a newer update() or by
                    // onDestroy().
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(obj);
                    }
                    return null;
                }))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NoteObj>() {
                    @Override
                    public void accept(NoteObj noteObj) throws Exception {
                        // Wraps the fetched note with null as the second constructor argument.
                        NoteObjRxLifecycleObservable.this.setValue(new NoteObjLazy(noteObj, null));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are passed to setError, unlike the folder list provider, which
                        // publishes an empty list instead.
                        setError(throwable);
                    }
                });

    }

    @Override
    public void load() {
        notesListener.request(true);
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

    @Override
    public void onDestroy() {
        // Cancels the fetch before unsubscribing and before the base class tears down.
        cancelRequest();
        noteDao.unSubscribeOnChanges(notesListener);
        super.onDestroy();
    }

}
