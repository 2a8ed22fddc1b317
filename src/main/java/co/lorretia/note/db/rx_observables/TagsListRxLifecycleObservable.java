/*
 * Supplies the visible tags matching getQuery(), sorted with TagComparator, and reloads them when
 * either notes or tags change. One filter is shared by a note listener and a tag listener, so a
 * change in either table leads to the same update(). The constructor subscribes both with an empty
 * request. update() disposes any running load, queries on a new thread and delivers to setValue on
 * the main thread, with an empty list on error. onDestroy() cancels the load and unsubscribes both
 * listeners.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.utils.TagComparator;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TagsListRxLifecycleObservable extends DataProvider<List<TagObj>> {
    private TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao();
    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private BlockingResultChangeListener<TagObj> tagsListener;
    private BlockingResultChangeListener<NoteObj> notesListener;
    private Disposable disposable;

    public TagsListRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);

        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter() {
            @Override
            public void fire() {
                update();
            }
        };

        notesListener = new BlockingResultChangeListener<>(lFilter, "NOTES_SOURCE");
        tagsListener = new BlockingResultChangeListener<>(lFilter, "TAG_SOURCE");

        noteObjDao.subscribeOnChanges(new DaoGetRequest(), notesListener);
        tagObjDao.subscribeOnChanges(new DaoGetRequest(), tagsListener);

        // Only the tag listener is asked for the first load, and load() does the same.
        tagsListener.request(false);

    }

    public abstract String getQuery();

    @Override
    public void load() {
        tagsListener.request(true);
    }

    private void update() {
        cancelRequest();
        disposable = Single.<List<TagObj>>create(emitter -> {
            // getQuery() is called on the worker thread at each update, so the query used is the
            // one current at load time, not at construction.
            List<TagObj> tagObjs = tagObjDao.getVisibleTags(getQuery());

            // The DAO's list is sorted in place and emitted without a copy, so getVisibleTags must
            // return a modifiable list. Otherwise Collections.sort throws and the provider emits
            // an empty list.
            Collections.sort(tagObjs, new TagComparator());
            if (!emitter.isDisposed())
                emitter.onSuccess(tagObjs);
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::setValue, throwable -> setValue(new ArrayList<>()));
    }

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        noteObjDao.unSubscribeOnChanges(notesListener);
        tagObjDao.unSubscribeOnChanges(tagsListener);

        super.onDestroy();
    }
}
