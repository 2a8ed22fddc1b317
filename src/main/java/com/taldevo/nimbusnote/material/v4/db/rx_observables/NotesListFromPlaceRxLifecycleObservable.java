/*
 * Publishes the notes for a list of place items as NoteBottomSheetItem values. Each load maps
 * every note in the live results through NoteBottomSheetItem.fromNoteObj into a new list, so
 * subscribers get plain items, not managed notes. The constructor emits once, and every change to
 * the results rebuilds the whole list.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place.ChangePlaceView;

import io.reactivex.Observable;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class NotesListFromPlaceRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<NoteBottomSheetItem>> {

    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private Realm realm = App.realm();

    private RealmResults<NoteObj> noteObjs;

    private OrderedRealmCollectionChangeListener changeListener;

    public NotesListFromPlaceRxLifecycleObservable(LifecycleOwner lifecycleOwner, List<ChangePlaceView.Item> mapClusterItems) {

        super(lifecycleOwner);

        // The place items select the notes; the parameter name does not change what it holds.
        noteObjs = noteObjDao.getNotesListFromPlaceR(realm, mapClusterItems);

        load();

        changeListener = (OrderedRealmCollectionChangeListener<RealmResults>) (notes, changeSet) -> {
            // The change set is ignored; the full list is mapped again.
            load();
        };
        noteObjs.addChangeListener(changeListener);
    }

    @Override
    public void load() {
        // blockingGet runs the mapping on the calling thread, the thread that reads the Realm
        // results; empty results give an empty list.
        List<NoteBottomSheetItem> items = Observable.fromIterable(noteObjs)
                .map(NoteBottomSheetItem::fromNoteObj)
                .toList()
                .blockingGet();
        setValue(items);
    }

    @Override
    public void onDestroy() {
        if(noteObjs != null && noteObjs.isValid()) noteObjs.removeChangeListener(changeListener);
        // The Realm is closed after the listener is removed, since closing it makes the results
        // invalid.
        if(realm != null && !realm.isClosed()) realm.close();
        super.onDestroy();
    }

    @Override
    protected boolean isInBlock() { return BlockingTransactions.isNotesChangesNotifyBlocked(); }

}
