/*
 * Supplies the note list for a folder, a tag or the favourites view, sorted with NoteComparator,
 * and reloads it after note changes. The constructor only wires a change filter whose fire() calls
 * update(). load() builds the query from getFolderId(), getTagId() and onlyFavorites(), registers
 * the listener again with it and requests a refresh. update() cancels any running load, queries
 * and sorts on a new thread, and posts the result to setValue on the main thread. daoGetRequest is
 * assigned only in load(), so update() relies on load() having run.
 */
package co.lorretia.note.db.rx_observables;

import android.util.Log;

import co.lorretia.core.R;
import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.utils.comparators.NoteComparator;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.rx_observables.change_listeners.BlockingResultChangeListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NotesListRxLifecycleObservable extends DataProvider<List<NoteObj>> {
    public static final int REFRESH_DELAY_SECOND = 2;
    private Disposable disposable;
    private DaoGetRequest daoGetRequest;
    private BlockingResultChangeListener<NoteObj> listener;

    protected NotesListRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
        BlockingResultChangeListener.Filter lFilter = new BlockingResultChangeListener.Filter(true, 2_000_000_000L, REFRESH_DELAY_SECOND) {
            @Override
            public void fire() {
                update();
            }
        };

        listener = new BlockingResultChangeListener<>(lFilter, "NOTES_SOURCE");
        // The first request here goes through the filter itself, not through the listener as in
        // load().
        lFilter.request(true);
    }

    private void update() {
        cancelRequest();
        Log.d("FIRED", "" + System.currentTimeMillis());

        disposable =
                Single.<List<NoteObj>>create(emitter -> {
                    // The request built by the latest load() is used, so a reload always reflects
                    // the folder, tag and favourites values read then.
                    List<NoteObj> notes = DaoProvider.getNoteObjDao().getUserModels(daoGetRequest.withPriority(10));
                    // NoteComparator is given the reminder DAO, and sorting happens on the worker
                    // thread before the copy is emitted.
                    Collections.sort(notes, new NoteComparator(DaoProvider.getReminderObjDao()));
                    if (!emitter.isDisposed())
                        emitter.onSuccess(new ArrayList<>(notes));
                }
                ).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setValue, throwable -> setValue(new ArrayList<>()));
    }

    @Override
    public void load() {
        // The listener is unsubscribed before it is registered again with the rebuilt request, so
        // a changed folder, tag or favourites setting takes effect on every load().
        DaoProvider.getNoteObjDao().unSubscribeOnChanges(listener);
        DaoProvider.getNoteObjDao().subscribeOnChanges(daoGetRequest = getNotesRequest(), listener);
        listener.request(true);
    }

    private DaoGetRequest getNotesRequest() {
        String paramFolderId = getFolderId();
        String paramTagId = getTagId();

        boolean isTrashArea = DaoProvider.getFolderObjDao().isFolderInTrash(paramFolderId);

        boolean onlyFavorites = onlyFavorites();

        // Favourites outside the trash ignore the folder: folder "f1" with onlyFavorites true
        // becomes "ALL_NOTES", so favourite notes from every folder are listed.
        if(onlyFavorites && !isTrashArea) {
            paramFolderId = "ALL_NOTES";
        }

        DaoGetRequest daoGetRequest = new DaoGetRequest();

        // Every request excludes temporary notes, whatever branch follows.
        daoGetRequest.equalTo("isTemp", false);

        if(onlyFavorites) {
            daoGetRequest.equalTo("favorite", 1);
        }

        // A tag equal to the localised "all notes" text counts as no tag and falls through to the
        // folder rules.
        if (paramTagId != null && !App.getGlobalAppContext().getString(R.string.text_all_notes).equals(paramTagId)) {
            if(!onlyFavorites) {
                // The id is matched with its quotes, so tag "ab" looks for "\"ab\"" and does not
                // match a tag "abc". With favourites on, the tag filter is skipped and only
                // favourite = 1 applies.
                daoGetRequest.contains("tags", "\"" + paramTagId + "\"");
            }
            daoGetRequest.anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"});
        } else {
            // Folders inside the trash are matched on rootParentId, others on parentId; both
            // branches still hide erased notes.
            if (paramFolderId != null && !"ALL_NOTES".equals(paramFolderId)) {
                if ("trash".equals(paramFolderId))
                    daoGetRequest.equalTo("parentId", "trash").anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH"});
                else
                    daoGetRequest.equalTo(isTrashArea ? "rootParentId" : "parentId", paramFolderId).anyNotEqualTo("parentId", new String[]{"ERASED_FROM_TRASH"});
            } else {
                // neither folder nor tag - all notes request, all notes id, or folder null //
                daoGetRequest.anyNotEqualTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"});
            }
        }
        return daoGetRequest;
    }

    public abstract String getFolderId();

    public abstract String getTagId();

    public abstract boolean onlyFavorites();

    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }

    @Override
    public void onDestroy() {
        cancelRequest();
        DaoProvider.getNoteObjDao().unSubscribeOnChanges(listener);
        super.onDestroy();
    }
}
