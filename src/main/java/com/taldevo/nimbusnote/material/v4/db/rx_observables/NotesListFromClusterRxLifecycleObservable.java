/*
 * Publishes the live notes that belong to a set of map cluster items. The query result is emitted
 * as is, not copied, so subscribers receive managed RealmResults read through this observable's
 * Realm, which stays open until onDestroy. Each change emits the same results object again.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class NotesListFromClusterRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<NoteObj>> {

    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private Realm realm = App.realm();

    private RealmResults<NoteObj> noteObjs;

    private OrderedRealmCollectionChangeListener changeListener;

    public NotesListFromClusterRxLifecycleObservable(LifecycleOwner lifecycleOwner, List<MapClusterItem> mapClusterItems) {

        super(lifecycleOwner);

        // The results are fetched before load so that the first value has them.
        noteObjs = noteObjDao.getNotesByMapClusterItemsR(realm, mapClusterItems);

        load();

        changeListener = (OrderedRealmCollectionChangeListener<RealmResults>) (notes, changeSet) -> {
            // The collection passed to the listener is the results held in noteObjs, so every emit
            // carries the same live object.
            setValue(notes);
        };
        noteObjs.addChangeListener(changeListener);
    }

    @Override
    public void load() {
        setValue(noteObjs);
    }

    @Override
    public void onDestroy() {
        // The listener is removed while the results are still valid, then the Realm is closed.
        if(noteObjs != null && noteObjs.isValid()) noteObjs.removeChangeListener(changeListener);
        if(realm != null && !realm.isClosed()) realm.close();
        super.onDestroy();
    }

    @Override
    protected boolean isInBlock() { return BlockingTransactions.isNotesChangesNotifyBlocked(); }

}
