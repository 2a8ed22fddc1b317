/*
 * Publishes one note, looked up by its global id, as a NoteObjLazy that holds an unmanaged copy of
 * the note. The constructor emits the current state, then attaches an object listener that emits a
 * fresh copy, with the change set, on each change. If the note is missing or invalid, a value with
 * a null note is emitted and no listener is attached.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.beans.NoteObjLazy;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import io.realm.Realm;
import io.realm.RealmObjectChangeListener;

public class NoteObjRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<NoteObjLazy> {

    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private Realm realm = App.realm();

    private NoteObj noteObj;

    private RealmObjectChangeListener<NoteObj> changeListener;

    public NoteObjRxLifecycleObservable(LifecycleOwner lifecycleOwner, String noteGlobalId) {

        super(lifecycleOwner);

        // The managed object is kept so the listener can be attached to it and removed from it
        // later.
        noteObj = noteObjDao.getNoteR(realm, noteGlobalId);
        load();

        changeListener = (note, changeSet) -> {
            // copyFromRealm gives subscribers a detached object they can keep after this Realm
            // closes; a note that has become invalid is sent as null.
            setValue(new NoteObjLazy(note != null && note.isValid() ? realm.copyFromRealm(note) : null, changeSet));
        };
        if(noteObj != null && noteObj.isValid()) noteObj.addChangeListener(changeListener);
    }

    @Override
    public void load() {
        // The first value carries no change set.
        setValue(new NoteObjLazy(noteObj != null && noteObj.isValid() ? realm.copyFromRealm(noteObj) : null, null));
    }


    @Override
    public void onDestroy() {
        // Only this observable's listener is removed from the note.
        if(noteObj != null && noteObj.isValid())        noteObj.removeChangeListener(changeListener);
        if(realm != null && !realm.isClosed())          realm.close();

        super.onDestroy();
    }



    @Override
    protected boolean isInBlock() { return BlockingTransactions.isNotesChangesNotifyBlocked(); }

}
