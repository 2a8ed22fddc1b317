package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.TodoObj;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

public class TodoListRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<OrderedCollection<TodoObj>> {

    private Realm realm;

    private TodoObjDao todoObjDao;
    private RealmResults<TodoObj> todoObjs;
    private OrderedRealmCollectionChangeListener<RealmResults<TodoObj>> changeListener;


    public TodoListRxLifecycleObservable(LifecycleOwner owner, boolean isInEditMode, String noteGlobalId) {
        super(owner);

        todoObjDao = DaoProvider.getTodoObjDao();
        realm = App.realm();
        todoObjs = todoObjDao.getNoteTodosWithCompleteTodoFilterR(realm, isInEditMode, noteGlobalId);

        // The initial full emission happens before the listener exists, so the first value always
        // has a null change set.
        load();
        // The Realm change set is forwarded with the results, so a subscriber can tell what
        // changed since the previous value.
        changeListener = (todos, changeSet) -> {
            setValue(new OrderedCollection<>(todos, changeSet));
        };

        todoObjs.addChangeListener(changeListener);
    }

    @Override
    protected boolean isInBlock() {
        return BlockingTransactions.isTodoChangesNotifyBlocked();
    }

    @Override
    public void load() {
        // With a null change set, the value stands for the whole list rather than a set of
        // changes.
        setValue(new OrderedCollection<>(todoObjs, null));
    }

    @Override
    public void onDestroy() {

        // Only this instance's listener is removed, and only while the results are still valid.
        if (todoObjs != null && todoObjs.isValid()) {
            todoObjs.removeChangeListener(changeListener);
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();

    }
}
