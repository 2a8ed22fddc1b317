/*
 * Emits the titles of the user's tags and rebuilds the list after every change to the tag results
 * in Realm. One RealmResults drives both the content and the change notifications. onDestroy
 * clears its listeners, closes the Realm, and then runs the base teardown.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;
import ablack13.blackhole_core.utils.Logger;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class ToolbarTagsListRxLifecyclerObservable
        extends LifecycleRxObservableOnSubscribe<List<String>> {

    private TagObjDao tagObjDao;

    private Realm realm;
    private RealmResults<TagObj> tagObjs;

    public ToolbarTagsListRxLifecyclerObservable(LifecycleOwner owner) {
        super(owner);
        tagObjDao = DaoProvider.getTagObjDao();
        realm = App.realm();

        tagObjs = tagObjDao.getAllUserTagsR(realm);

        // load() reads tagObjs, so it must run only after the query above has assigned it.
        load();
        tagObjs.addChangeListener((tags, changeSet) -> load());
    }

    @Override
    protected boolean isInBlock() {
        // Reports a block while tag change notifications are blocked in BlockingTransactions.
        return BlockingTransactions.isTagsChangesNotifyBlocked();
    }

    @Override
    public void load() {
        // The titles are copied into a plain list synchronously on the calling thread, in the
        // order of the Realm results.
        List<String> tagsList = Observable.fromIterable(tagObjs)
                .map(TagObj::getTitle)
                .toList()
                .blockingGet();
        setValue(tagsList);
    }

    @Override
    public void onDestroy() {
        Logger.d("loadList", "ToolbarTagsListRxLifecyclerObservableOnSubscribe_onDestroy()");

        // All listeners are cleared before the Realm closes, which stops load() from running on a
        // closed Realm.
        if (tagObjs != null && tagObjs.isValid()) {
            tagObjs.removeAllChangeListeners();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }
}
